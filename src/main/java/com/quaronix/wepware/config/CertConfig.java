/*
 * Carries one PEM-encoded X.509 certificate as a string field and exposes it through
 * getCertificate, which wraps the text's bytes in a new in-memory InputStream on every call. The
 * class has no other state, and no call order is required: any instance, at any time, yields a
 * stream holding the same certificate bytes from the start.
 */
package com.quaronix.wepware.config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Every instance carries the same certificate text, and nothing here changes it after
 * construction.
 */
public class CertConfig {

	/**
	 * The text follows the usual PEM layout: a BEGIN line, base64 body lines each ending in \n,
	 * and an END line with no trailing newline.
	 */
	private String cert =
			"-----BEGIN CERTIFICATE-----\n"+
					"MIIGLzCCBRegAwIBAgIQVpGyEX8wfpy8ajQ+I3orvTANBgkqhkiG9w0BAQsFADCB\n"+
					"jzELMAkGA1UEBhMCR0IxGzAZBgNVBAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4G\n"+
					"A1UEBxMHU2FsZm9yZDEYMBYGA1UEChMPU2VjdGlnbyBMaW1pdGVkMTcwNQYDVQQD\n"+
					"Ey5TZWN0aWdvIFJTQSBEb21haW4gVmFsaWRhdGlvbiBTZWN1cmUgU2VydmVyIENB\n"+
					"MB4XDTIwMDYwNDAwMDAwMFoXDTIyMDYwNDIzNTk1OVowGDEWMBQGA1UEAwwNKi53\n"+
					"ZXB3YXJlLmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAJXwrAaN\n"+
					"Y4ABIaxM53lY3PJmHtQvZL+lYj7umaB0SRf/NvjJerQ+ZQBbBSs7uS3TVCv2jpg4\n"+
					"2sAmqNarwaRmr8upspbQNfLs+ZdKHFzMwFcJuTw5ZRxwefKLgjQOl02pRB9CV2aB\n"+
					"4uWVO3D9eKFk5y/orHqnyMAbGP7ypLCt1O2IbEQG/pntJHSzJIuxAd7YXDdelBLO\n"+
					"bySsTs0mEDCEJ2Y6xXuuAvLOeyaNK3Y98of7OXEn2Bl199JZRflfdyq6apXwe+FO\n"+
					"q8RTKUgCSxPNoLoKIoZN/WtWvJ2nhcw4ukHO956aqfDTMuMO4Z+xJg+0ZCSH3I0V\n"+
					"g160hSpypG2xqxkCAwEAAaOCAvswggL3MB8GA1UdIwQYMBaAFI2MXsRUrYrhd+mb\n"+
					"+ZsF4bgBjWHhMB0GA1UdDgQWBBSVSt7Kz3HTNDYuw++g/gEhPdesTTAOBgNVHQ8B\n"+
					"Af8EBAMCBaAwDAYDVR0TAQH/BAIwADAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYB\n"+
					"BQUHAwIwSQYDVR0gBEIwQDA0BgsrBgEEAbIxAQICBzAlMCMGCCsGAQUFBwIBFhdo\n"+
					"dHRwczovL3NlY3RpZ28uY29tL0NQUzAIBgZngQwBAgEwgYQGCCsGAQUFBwEBBHgw\n"+
					"djBPBggrBgEFBQcwAoZDaHR0cDovL2NydC5zZWN0aWdvLmNvbS9TZWN0aWdvUlNB\n"+
					"RG9tYWluVmFsaWRhdGlvblNlY3VyZVNlcnZlckNBLmNydDAjBggrBgEFBQcwAYYX\n"+
					"aHR0cDovL29jc3Auc2VjdGlnby5jb20wJQYDVR0RBB4wHIINKi53ZXB3YXJlLmNv\n"+
					"bYILd2Vwd2FyZS5jb20wggF9BgorBgEEAdZ5AgQCBIIBbQSCAWkBZwB2AEalVet1\n"+
					"+pEgMLWiiWn0830RLEF0vv1JuIWr8vxw/m1HAAABcn8+eKsAAAQDAEcwRQIgfOkA\n"+
					"ALJhiQvOi73AQTRINw07ZbTKD2pmb94LUG0Lc7gCIQDaGFF6uXbpdlx42DvC573/\n"+
					"5a3qmBeJ+/d87htYbpWx7AB2AN+lXqtogk8fbK3uuF9OPlrqzaISpGpejjsSwCBE\n"+
					"XCpzAAABcn8+eNIAAAQDAEcwRQIhALJNM+DNi8t+60MiRc+yLBM1OFjt3TOpJXu1\n"+
					"jM/njlxFAiBp3BFXTy9VjcNAK2Z3i+ZtnrxL4kXQpHYhhRl8oaPGfwB1AG9Tdqwx\n"+
					"8DEZ2JkApFEV/3cVHBHZAsEAKQaNsgiaN9kTAAABcn8+eKUAAAQDAEYwRAIgYd7Y\n"+
					"//ZzE0cIN0thYfoivgITpcdHfLb5CJeRGxPFUJcCICwrDVr5Qcvgwh6JhUSZN3z0\n"+
					"cldu9YSRbTtxB+XmMjraMA0GCSqGSIb3DQEBCwUAA4IBAQDMkesyPJ074K3AkYX3\n"+
					"E9Q870P4NOD7xK7dlHg/ENVWjZkKBzPaPm09WgkM4KNGKPQ7nrlO2yEesM8ulLs7\n"+
					"0JAts307/stYtnx8kLGdD9CRR06KWOHvLVA0ubzDruorEKA4brk43g4KESpv03WH\n"+
					"rZMM+defYjyPOM6OfIznL0M1oFdxdtVGJ9qdFY8apT7eb6NnThiSBJovs826OrYe\n"+
					"ndKlGiES8OcLxGJvyk4oufUlStXgss0WEnSSBG1Mlg/OEVV9MZclMS+s5kFYVVS7\n"+
					"DTI5V4AKIakVnXl9VxqzX3qU+V4Om38mjoRP2fF/vpyrn5zgKxbM0pFC/Uo+PQmI\n"+
					"ZqXV\n"+
					"-----END CERTIFICATE-----";

	/**
	 * Each call returns a new ByteArrayInputStream, so every caller reads from the first byte and
	 * can close its own stream without affecting any other.
	 */
	public InputStream getCertificate() {
		// getBytes() uses the platform default charset; since the PEM text is entirely ASCII, any
		// ASCII-compatible default produces the same bytes.
		InputStream certInputStream = new ByteArrayInputStream(this.cert.getBytes());
		return certInputStream;
	}

}
