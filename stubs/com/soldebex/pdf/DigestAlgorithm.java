// Stands in for the PDF SDK's com.soldebex.pdf.DigestAlgorithm: the digest X509Certificate's
// getFingerprint passes to its native code by its value.
package com.soldebex.pdf;

public enum DigestAlgorithm {
    e_sha256(1);

    final int value;

    DigestAlgorithm(int value) {
        this.value = value;
    }
}
