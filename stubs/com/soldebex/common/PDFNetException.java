// Stands in for the PDF SDK's com.soldebex.common.PDFNetException: what its calls declare they
// throw (the com/soldebex/pdf classes of the first commit).
package com.soldebex.common;

public class PDFNetException extends Exception {
}
