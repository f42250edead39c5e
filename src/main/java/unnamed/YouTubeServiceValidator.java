/*
 * Computes a YouTubeInitializationResult for the package named by PackageUtils. It fetches that
 * package's info by reflection and checks its signing data, then asks PackageUtils whether an
 * update is required, then checks that the application is enabled. It returns the first failing
 * status or SUCCESS. Class, method and field names for the reflective calls are built at run time
 * by buildString from the static encodedBytes table. A missing package maps to SERVICE_MISSING,
 * and any other throwable escapes unchecked through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.google.android.youtube.player.YouTubeInitializationResult;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public final class YouTubeServiceValidator {

	/**
	 * Delta table read by buildString; each call reads a run of entries starting at 111 minus its
	 * offset argument.
	 */
	private static final byte[] encodedBytes = {34, 79, 75, -74, -3, -43, 57, -3, -13, -34, 51, 2, -15, 26, -8, 0, 9, -11, 21, 3, -1, -11, 16, 15, -8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 68, -1, -61, 36, 19, 4, 10, -8, 8, 0, -22, 22, 15, -11, 8, 0, 15, 15, -8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 68, -1, -61, 39, 24, 0, 9, -11, 21, 3, -1, -11, 15, -8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 68, -1, -61, 36, 19, 4, 10, -8, 8, 0, -26, 39, -6, 11, 0, 17, -34, 19, 4, 10, -8, 8, 0, -26, 39, -6, 11};
	private static int seed = 138;
	/**
	 * Byte sequences that the encoded bytes of the package's single entry must equal exactly, one
	 * of them, for hasValidSignature to return true; flag 0 is Base64's default decoding.
	 */
	private static final byte[][] knownSignatures = { Base64.decode("MIIEQzCCAyugAwIBAgIJAMLgh0ZkSjCNMA0GCSqGSIb3DQEBBAUAMHQxCzAJBgNVBAYTAlVTMRMwEQYDVQQIEwpDYWxpZm9ybmlhMRYwFAYDVQQHEw1Nb3VudGFpbiBWaWV3MRQwEgYDVQQKEwtHb29nbGUgSW5jLjEQMA4GA1UECxMHQW5kcm9pZDEQMA4GA1UEAxMHQW5kcm9pZDAeFw0wODA4MjEyMzEzMzRaFw0zNjAxMDcyMzEzMzRaMHQxCzAJBgNVBAYTAlVTMRMwEQYDVQQIEwpDYWxpZm9ybmlhMRYwFAYDVQQHEw1Nb3VudGFpbiBWaWV3MRQwEgYDVQQKEwtHb29nbGUgSW5jLjEQMA4GA1UECxMHQW5kcm9pZDEQMA4GA1UEAxMHQW5kcm9pZDCCASAwDQYJKoZIhvcNAQEBBQADggENADCCAQgCggEBAKtWLgDYO6IIrgqWbxJOKdoR8qtW0I9Y4sypEwPpt1TTcvZApxsdyxMJZ2JORland2qSGT2y5b+3JKkedxiLDmpHpDsz2WCbdxgxRczfey5YZnTJ4VZbH0xqWVW/8lGmPav5xVwnIiJS6HXk+BVKZF+JcWjAsb/GEuq/eFdpuzSqeYTcfi6idkyugwfYwXFU1+5fZKUaRKYCwkkFQVfcAs1fXA5V+++FGfvjJ/CxURaSxaBvGdGDhfXE28LWuT9ozCl5xw4Yq5OGazvV24mZVSoOO0yZ31j7kYvtwYK6NeADwbSxDdJEqO4k//0zOHKrUiGYXtqw/A0LFFtqoZKFjnkCAQOjgdkwgdYwHQYDVR0OBBYEFMd9jMIhF1Ylmn/Tgt9r45jk14alMIGmBgNVHSMEgZ4wgZuAFMd9jMIhF1Ylmn/Tgt9r45jk14aloXikdjB0MQswCQYDVQQGEwJVUzETMBEGA1UECBMKQ2FsaWZvcm5pYTEWMBQGA1UEBxMNTW91bnRhaW4gVmlldzEUMBIGA1UEChMLR29vZ2xlIEluYy4xEDAOBgNVBAsTB0FuZHJvaWQxEDAOBgNVBAMTB0FuZHJvaWSCCQDC4IdGZEowjTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBAUAA4IBAQBt0lLO74UwLDYKqs6Tm8/yzKkEu116FmH4rkaymUIE0P9KaMftGlMexFlaYjzmB2OxZyl6euNXEsQH8gjwyxCUKRJNexBiGcCEyj6z+a1fuHHvkiaai+KL8W1EyNmgjmyy8AW7P+LLlkR+ho5zEHatRbM/YAnqGcFh5iZBqpknHf1SKMXFh4dd239FJ1jWYfbMDMy3NS5CTMQ2XFI1MvcyUTdZPErjQfTbQe3aDQsQcafEQPD+nqActifKZ0Np0IS9L9kR/wbNvyz6ENwPiTrjV2KRkEjH78ZMcUQXg0L3BYHJ3lc69Vs5Ddf9uUGGMYldX3WfMBEmh/9iFBDAaTCK", 0), Base64.decode("MIIEqDCCA5CgAwIBAgIJANWFuGx90071MA0GCSqGSIb3DQEBBAUAMIGUMQswCQYDVQQGEwJVUzETMBEGA1UECBMKQ2FsaWZvcm5pYTEWMBQGA1UEBxMNTW91bnRhaW4gVmlldzEQMA4GA1UEChMHQW5kcm9pZDEQMA4GA1UECxMHQW5kcm9pZDEQMA4GA1UEAxMHQW5kcm9pZDEiMCAGCSqGSIb3DQEJARYTYW5kcm9pZEBhbmRyb2lkLmNvbTAeFw0wODA0MTUyMzM2NTZaFw0zNTA5MDEyMzM2NTZaMIGUMQswCQYDVQQGEwJVUzETMBEGA1UECBMKQ2FsaWZvcm5pYTEWMBQGA1UEBxMNTW91bnRhaW4gVmlldzEQMA4GA1UEChMHQW5kcm9pZDEQMA4GA1UECxMHQW5kcm9pZDEQMA4GA1UEAxMHQW5kcm9pZDEiMCAGCSqGSIb3DQEJARYTYW5kcm9pZEBhbmRyb2lkLmNvbTCCASAwDQYJKoZIhvcNAQEBBQADggENADCCAQgCggEBANbOLggKv+IxTdGNs8/TGFy0PTP6DHThvbbR24kT9ixcOd9W+EaBPWW+wPPKQmsHxajtWjmQwWfna8mZuSeJS48LIgAZlKkpFeVyxW0qMBujb8X8ETrWy550NaFtI6t9+u7hZeTfHwqNvacKhp1RbE6dBRGWynwMVX8XW8N1+UjFaq6GCJukT4qmpN2afb8sCjUigq0GuMwYXrFVee74bQgLHWGJwPmvmLHC69EH6kWr22ijx4OKXlSIx2xT1AsSHee70w5iDBiK4aph27yH3TxkXy9V89TDdexAcKk/cVHYNnDBapcavl7y0RiQ4biu8ymM8Ga/nmzhRKya6G0cGw8CAQOjgfwwgfkwHQYDVR0OBBYEFI0cxb6VTEM8YYY6FbBMvAPyT+CyMIHJBgNVHSMEgcEwgb6AFI0cxb6VTEM8YYY6FbBMvAPyT+CyoYGapIGXMIGUMQswCQYDVQQGEwJVUzETMBEGA1UECBMKQ2FsaWZvcm5pYTEWMBQGA1UEBxMNTW91bnRhaW4gVmlldzEQMA4GA1UEChMHQW5kcm9pZDEQMA4GA1UECxMHQW5kcm9pZDEQMA4GA1UEAxMHQW5kcm9pZDEiMCAGCSqGSIb3DQEJARYTYW5kcm9pZEBhbmRyb2lkLmNvbYIJANWFuGx90071MAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEEBQADggEBABnTDPEF+3iSP0wNfdIjIz1AlnrPzgAIHVvXxunW7SBrDhEglQZBbKJEk5kT0mtKoOD1JMrSu1xuTKEBahWRbqHsXclaXjoBADb0kkjVEJu/Lh5hgYZnOjvlba8Ld7HCKePCVePoTJBdI4fvugnL8TsgK05aIskyY0hKI9L8KfqfGTl1lzOv2KoWD0KWwtAWPoGChZxmQ+nBli+gwYMzM1vAkP+aayLe0a1EQimlOalO762r0GXO0ks+UeXde2Z4e+8S/pf7pITEI/tP+MxJTALw9QUWEv9lKTk+jkbqxbsh8nfBUapfKqYn0eidpwq2AzVp3juYl7//fKnaPhJD9gs=", 0), Base64.decode("MIICUjCCAbsCBEk0mH4wDQYJKoZIhvcNAQEEBQAwcDELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAkNBMRYwFAYDVQQHEw1Nb3VudGFpbiBWaWV3MRQwEgYDVQQKEwtHb29nbGUsIEluYzEUMBIGA1UECxMLR29vZ2xlLCBJbmMxEDAOBgNVBAMTB1Vua25vd24wHhcNMDgxMjAyMDIwNzU4WhcNMzYwNDE5MDIwNzU4WjBwMQswCQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExFjAUBgNVBAcTDU1vdW50YWluIFZpZXcxFDASBgNVBAoTC0dvb2dsZSwgSW5jMRQwEgYDVQQLEwtHb29nbGUsIEluYzEQMA4GA1UEAxMHVW5rbm93bjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAn0gDGZD5sUcmOE4EU9GPjAu/jcd7JQSksSB8TGxEurwArcZhD6a2qy2oDjPy7vFrJqP2uFua+sqQn/u+s/TJT36BIqeY4OunXO090in6c2X0FRZBWqnBYX3Vg84Zuuigu9iF/BeptL0mQIBRIarbk3fetAATOBQYiC7FIoL8WA0CAwEAATANBgkqhkiG9w0BAQQFAAOBgQBAhmae1jHaQ4Td0GHSJuBzuYzEuZ34teS+njy+l1Aeg98cb6lZwM5gXE/SrG0chM7eIEdsurGb6PIgOv93F61lLY/MiQcI0SFtqERXWSZJ4OnTxLtM9Y2hnbHU/EG8uVhPZOZfQQ0FKf1baIOMFB0Km9HbEZHLKg33kOoMsS2zpA==", 0), Base64.decode("MIIEqDCCA5CgAwIBAgIJAIR+T/LWtd6OMA0GCSqGSIb3DQEBBQUAMIGUMQswCQYDVQQGEwJVUzETMBEGA1UECBMKQ2FsaWZvcm5pYTEWMBQGA1UEBxMNTW91bnRhaW4gVmlldzEQMA4GA1UEChMHQW5kcm9pZDEQMA4GA1UECxMHQW5kcm9pZDEQMA4GA1UEAxMHQW5kcm9pZDEiMCAGCSqGSIb3DQEJARYTYW5kcm9pZEBhbmRyb2lkLmNvbTAeFw0xMDAxMjAwMTAxMzVaFw0zNzA2MDcwMTAxMzVaMIGUMQswCQYDVQQGEwJVUzETMBEGA1UECBMKQ2FsaWZvcm5pYTEWMBQGA1UEBxMNTW91bnRhaW4gVmlldzEQMA4GA1UEChMHQW5kcm9pZDEQMA4GA1UECxMHQW5kcm9pZDEQMA4GA1UEAxMHQW5kcm9pZDEiMCAGCSqGSIb3DQEJARYTYW5kcm9pZEBhbmRyb2lkLmNvbTCCASAwDQYJKoZIhvcNAQEBBQADggENADCCAQgCggEBANgocXw20RcP1E0Kew8HESboW7/fM7A0YABalMz7ZaXboLJD32Cxkb+dBt8dilwKM+LRY/UT3x0iU0HqPDN5IuhcAuw0ztlMuAcjpiP/S6/7tOXv5nc7PqK+uLyyAmfP54VRH4Mu+YerdZT+HinPvE0IOh8SUgB3c5byFltpewCjoME6zDCKk/IhY8FunD1KshSfNkxFwEMUMnA58doJYJPxs/wYtlYQlcYiX8cQK5h8bxOkXSTj4MVOhZ1n41tnCCcT0tbwV900V9GfxP6N3eyMOk8/lyMFGacKKDY0rDWBo0q9oX2EWgoJhfv4BgsDaid4YIFj+gw3uefyoQ52vHcCAQOjgfwwgfkwHQYDVR0OBBYEFLXH+RJveA06+8plc3M/9SJrmxc3MIHJBgNVHSMEgcEwgb6AFLXH+RJveA06+8plc3M/9SJrmxc3oYGapIGXMIGUMQswCQYDVQQGEwJVUzETMBEGA1UECBMKQ2FsaWZvcm5pYTEWMBQGA1UEBxMNTW91bnRhaW4gVmlldzEQMA4GA1UEChMHQW5kcm9pZDEQMA4GA1UECxMHQW5kcm9pZDEQMA4GA1UEAxMHQW5kcm9pZDEiMCAGCSqGSIb3DQEJARYTYW5kcm9pZEBhbmRyb2lkLmNvbYIJAIR+T/LWtd6OMAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEFBQADggEBAEw+p2V9Jua71xEMjxnfH42hCX0zhg9p3r/K20ajfoflsw+7NHscdVW8uzyZVBSARpZfnHkqAtDb5aZHYbN5R6tr/7C6xqLBoM34Yvh3qWcN/W8GLkBuzhgGDGBJjfw2nycRcZjlb8uhUuYFjc6UzlkfxPSpmCszutgZbXdvVbfQGs8x3dcM7LeJeHYGZRD5SaVSSjExs8tlQc+LNUIOvMRSJVmWP0JmaQVyZmJPs5jP21IXiB0RHG4DRhb4USEY0KKmnRPXkvDNEdvVjiODWlSlSsJR59IsRGo/7hQSEOlER0tAYwe7JoQrT2vTVYIcc5ZR/6JgWwXiJJXXFdh6kfY=", 0) };

	public static YouTubeInitializationResult checkServiceStatus(final Context context) {
		try {
			try {
				final PackageManager packageManager = context.getPackageManager();
				final String packageName = PackageUtils.getPackageName(context);
				final PackageInfo packageInfo;
				try {
					// Looks up a class, and a method on it taking a String and an int, by built
					// names, then calls it on the package manager with the package name and the
					// flag 64.
					packageInfo = (PackageInfo) Class.forName(buildString(88, (encodedBytes[74] - 1), encodedBytes[15])).getMethod(buildString(encodedBytes[15], encodedBytes[43], (-encodedBytes[109])), String.class, Integer.TYPE).invoke(packageManager, new Object[] { packageName, 64});
				} catch (Throwable t) {
					// Reflection wraps what the target throws in InvocationTargetException;
					// rethrowing the cause lets a NameNotFoundException reach the catch that maps
					// it to SERVICE_MISSING.
					throw t.getCause();
				}
				// The checks run in a fixed order, so a package with unmatched signing data
				// reports SERVICE_INVALID even if it is also outdated or disabled.
				if (!hasValidSignature(packageInfo)) {
					return YouTubeInitializationResult.SERVICE_INVALID;
				}
				if (PackageUtils.isUpdateRequired(context, packageName)) {
					return YouTubeInitializationResult.SERVICE_VERSION_UPDATE_REQUIRED;
				}
				// Flag 0 requests no optional data; only the enabled field is read.
				final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
				if (!applicationInfo.enabled) {
					return YouTubeInitializationResult.SERVICE_DISABLED;
				}
				return YouTubeInitializationResult.SUCCESS;
			} catch (PackageManager.NameNotFoundException e) {
				// Reached when either package lookup throws NameNotFoundException.
				return YouTubeInitializationResult.SERVICE_MISSING;
			}
		} catch (Throwable t) {
			// sneakyThrow always throws, so this throw is never reached; it only satisfies the
			// compiler's need for a return or throw on this path.
			throw sneakyThrow(t);
		}
	}

	// Decodes an obfuscated string from encodedBytes as a running sum of deltas.
	private static String buildString(int offset, int length, int initial) {
		byte[] data = encodedBytes;
		// The first output byte is initial plus 97; each later byte is the previous one plus the
		// next table entry minus 2.
		int value = (initial + 97);
		// Reading starts at 111 minus offset, so larger offsets start earlier in the table; offset
		// 29 starts at index 82.
		int index = (111 - offset);
		int position = 0;
		// The output has length plus 10 bytes and consumes one table entry fewer than that; with
		// offset 29 and length 20 it builds 30 bytes from entries 82 through 110.
		int size = (length + 10);
		byte[] result = new byte[size];
		int last = (size - 1);
		if (data == null) {
			value = value + index++ - 2;
		}
		while (true) {
			result[position] = (byte) value;
			if (position == last) {
				// The hibyte constructor with 0 maps each byte to one char with a zero high byte;
				// intern returns the shared copy, so repeated lookups of the same name share one
				// string.
				return new String(result, 0).intern();
			}
			byte delta = data[index];
			position++;
			index++;
			value = value + delta - 2;
		}
	}

	/**
	 * Returns true only if the first entry of the reflected array parses as a currently valid
	 * X.509 certificate, the array holds exactly one entry, and that entry's bytes equal one of
	 * knownSignatures.
	 */
	private static boolean hasValidSignature(final PackageInfo packageInfo) throws Throwable {
		try {
			final CertificateFactory instance = CertificateFactory.getInstance("X509");
			// Reads an array field of packageInfo through built class and field names and takes
			// element 0; the same lookup is repeated below for the length check and the
			// comparison.
			final Object o = ((Object[]) Class.forName(buildString(29, 20, encodedBytes[15])).getField(buildString(97, encodedBytes[15], encodedBytes[15] | 18)).get(packageInfo))[0];
			final byte[] bytes;
			try {
				// Calls a no-argument method, found by its built name, on that element to obtain
				// its encoded bytes.
				bytes = (byte[]) Class.forName(buildString((encodedBytes[6] - 1), encodedBytes[42] - 1, encodedBytes[15])).getMethod(buildString(107, encodedBytes[32], encodedBytes[42]), (Class<?>[])null).invoke(o, (Object[]) null);
			} catch (Throwable t) {
				throw t.getCause();
			}
			((X509Certificate) instance.generateCertificate(new ByteArrayInputStream(bytes))).checkValidity();
		}
		catch (CertificateException ex) {
			// checkValidity reports an expired or not-yet-valid certificate through subclasses of
			// CertificateException, so those cases return false here, as unparsable bytes do.
			return false;
		}
		final int length = ((Object[]) Class.forName(buildString(29, 20, encodedBytes[15])).getField(buildString(97, encodedBytes[15], encodedBytes[15] | 18)).get(packageInfo)).length;
		final int n = 0;
		// Any count other than exactly one is rejected before the byte comparison.
		if (length != 1) {
			return false;
		}
		final Object o2 = ((Object[]) Class.forName(buildString(29, 20, encodedBytes[15])).getField(buildString(97, encodedBytes[15], encodedBytes[15] | 18)).get(packageInfo))[0];
		byte[] bytes2;
		try {
			bytes2 = (byte[]) Class.forName(buildString((encodedBytes[6] - 1), encodedBytes[42] - 1, encodedBytes[15])).getMethod(buildString(107, encodedBytes[32], encodedBytes[42]), (Class<?>[])null).invoke(o2, (Object[]) null);
		} catch (Throwable t) {
			throw t.getCause();
		}
		// Arrays.equals compares length and content, so a match needs the identical encoding; the
		// first match returns true and no match falls through to false.
		for (int i = n; i < YouTubeServiceValidator.knownSignatures.length; ++i) {
			if (Arrays.equals(YouTubeServiceValidator.knownSignatures[i], bytes2)) {
				return true;
			}
		}
		return false;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so nothing is checked at run time; at the call
		// site T is inferred as RuntimeException, letting a checked throwable leave without a
		// throws clause.
		throw (T) thrown;
	}
}
