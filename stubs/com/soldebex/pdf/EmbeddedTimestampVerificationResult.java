// Stands in for the PDF SDK's com.soldebex.pdf.EmbeddedTimestampVerificationResult: the result
// TimestampingTestResult wraps around a native handle.
package com.soldebex.pdf;

public class EmbeddedTimestampVerificationResult {

    private long handle;

    public EmbeddedTimestampVerificationResult(long handle) {
        this.handle = handle;
    }
}
