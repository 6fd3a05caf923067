package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

/**
 * An X509Certificate is a digitally signed document that identifies an entity using a Distinguished Name.
 */
public class X509Certificate
{

  /**
   * release resource
   *
   * <p>Releases the resource used by the native object.
   *
   * <p>A destroyed object can no longer be used by any other methods.
   *
   * <p>Destroying an object more than once has no effect.
   *
   * <p>The finalizer also invokes this method.
   */
  public void destroy()
      throws PDFNetException
  {
      // Zeroing the handle makes destroy() idempotent, which the finalizer relies on.
      if (handle != 0) {
          Destroy(handle);
          handle = 0;
      }
  }

  /**
   * Destroys the internal native object if it has not yet been destroyed.
   */
  @Override
  protected void finalize()
    throws Throwable
  {
      destroy();
  }

    /**
     * @return the raw data of the certificate.
     */
    public int[] getData()
      throws PDFNetException
    {
        return GetData(handle);
    }
  static native int[]   GetData(long impl);

    /**
     * @return an array of all X509Extensions that this certificate has.
     */
    public X509Extension[] getExtensions()
      throws PDFNetException
    {
        // Each extension wrapper takes ownership of its own handle and is freed independently of
        // this certificate.
        long[] impls = GetExtensions(handle);
        // An empty native array gives an empty array, so callers can iterate without a null check.
        X509Extension[] result = new X509Extension[impls.length];
        for (int i = 0; i < impls.length; i++) {
            result[i] = new X509Extension(impls[i]);
        }

        return result;
    }

  static native long[]   GetExtensions(long impl);

    /**
     * Get the fingerprint of the X509Certificate.
     * @return the hex representation of the fingerprint, using SHA-256 as the default digest algorithm.
     */
    public String getFingerprint()
      throws PDFNetException
    {
        // SHA-256 is the default; the overload below lets the caller pick another algorithm.
        return getFingerprint(DigestAlgorithm.e_sha256);
    }

  /**
   * Get the fingerprint of the X509Certificate, with the given digest algorithm.
   * @param digest_algorithm The digest algorithm to use
   * @return the hex representation of the fingerprint
   */
    public String getFingerprint(DigestAlgorithm digest_algorithm)
      throws PDFNetException
    {
        // Only the algorithm's numeric code is sent to native code; a null argument throws before
        // the native call.
        return GetFingerprint(handle, digest_algorithm.value);
    }

  static native String   GetFingerprint(long impl, int digest_algorithm);

    /**
     * @return the issuer field of the certificate as an X.501 distinguished name object.
     */
    public X501DistinguishedName getIssuerField()
      throws PDFNetException
    {
        // Returns a new wrapper that owns its handle, so each call creates a separate object to be
        // destroyed.
        return new X501DistinguishedName(GetIssuerField(handle));
    }
  static native long   GetIssuerField(long impl);

    /**
     * Returns the expiry date of the X509Certificate.
     * @return the X509Certificate expiration date expressed as epoch time.
     */
    public long getNotAfterEpochTime()
      throws PDFNetException
    {
        return GetNotAfterEpochTime(handle);
    }
  static native long   GetNotAfterEpochTime(long impl);

    /**
     * Returns the inception date of the X509Certificate.
     * @return the X509Certificate inception date expressed as epoch time.
     */
    public long getNotBeforeEpochTime()
      throws PDFNetException
    {
        return GetNotBeforeEpochTime(handle);
    }
  static native long   GetNotBeforeEpochTime(long impl);

    /**
     * @return the raw version number of the X509Certificate.
     */
    public int getRawX509VersionNumber()
      throws PDFNetException
    {
        return GetRawX509VersionNumber(handle);
    }
  static native int   GetRawX509VersionNumber(long impl);

    /**
     * @return the serial number of the X509Certificate.
     */
    public int[] getSerialNumber()
      throws PDFNetException
    {
        return GetSerialNumber(handle);
    }
  static native int[]   GetSerialNumber(long impl);

    /**
     * @return the subject field of the certificate as an X.501 distinguished name object.
     */
    public X501DistinguishedName getSubjectField()
      throws PDFNetException
    {
        // As with the issuer field, each call returns a separately owned distinguished-name
        // object.
        return new X501DistinguishedName(GetSubjectField(handle));
    }
  static native long   GetSubjectField(long impl);

    /**
     * @return a string representation of the X509Certificate.
     */
    @Override
    public String toString()
    {
        // Calling this after destroy() passes a zero handle to native code, since the handle is
        // not checked.
        return ToString(handle);
    }
  static native String   ToString(long impl);

    /**
     * Destroys the X509Certificate object.
     */
    static native void Destroy(long impl);

    private long handle;

    /**
     * Takes ownership of the handle, released by destroy() or the finalizer.
     */
    public X509Certificate(long handle)
    {
        this.handle = handle;
    }

    public long __GetHandle()
    {
        return this.handle;
    }

}
