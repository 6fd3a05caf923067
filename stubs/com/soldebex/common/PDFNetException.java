// Stands in for the PDF SDK's com.soldebex.common.PDFNetException: what its calls declare they
// throw (the app's com/soldebex/pdf classes).
package com.soldebex.common;

public class PDFNetException extends Exception {
}
