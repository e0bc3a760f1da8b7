package s6

import android.util.Base64
import java.io.IOException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/** Checks that a purchase was signed by the store's key. */
object LicenseVerifier {
    object SignatureChecker {
        /**
         * True when [signature] (Base64) is the SHA1withRSA signature of [signedData] under the
         * RSA public key [base64Key] (Base64, X.509). A key that is not one throws IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun verify(base64Key: String, signedData: String, signature: String): Boolean {
            val key = try {
                KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)))
            } catch (e: Exception) {
                throw IOException("Invalid key", e)
            }
            return try {
                Signature.getInstance("SHA1withRSA").run {
                    initVerify(key)
                    update(signedData.toByteArray())
                    verify(Base64.decode(signature, Base64.DEFAULT))
                }
            } catch (e: Exception) {
                false
            }
        }
    }
}
