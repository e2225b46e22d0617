/*
 * Lets tests read signing certificates from APK files on disk. getPackageArchiveInfo asks the
 * parent shadow to parse the archive without GET_SIGNATURES. When the caller did ask for
 * signatures, it then fills the returned PackageInfo with certificates read by signatures() from
 * the APK's jar signature.
 */
package garsalor.sien.com.garsalor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The device's package parser for APK files, with the signing certificates it reads from the
 * APK's signature, which Robolectric's parser leaves out.
 */
@Implements(className = "android.app.ApplicationPackageManager")
public class SigningPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        // Clearing the flag leaves the signatures field to this method alone.
        PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
        // A null result from the parent is returned unchanged, and signatures are attached only
        // when the caller's flags contain GET_SIGNATURES.
        if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
            info.signatures = signatures(archiveFilePath);
        }
        return info;
    }

    /** The certificates that sign the APK's manifest, or null when it is not signed. */
    public static Signature[] signatures(String apk) {
        try (JarFile jar = new JarFile(apk)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                // A JarEntry only reports its certificates after its stream has been read to the
                // end, which is when the jar verifies it, so the bytes are read and thrown away.
                in.readAllBytes();
            }
            Certificate[] certificates = manifest.getCertificates();
            // A null array means the manifest entry is not covered by a signature.
            if (certificates == null) {
                return null;
            }
            Signature[] signatures = new Signature[certificates.length];
            for (int i = 0; i < certificates.length; i++) {
                // Each certificate's encoded form becomes one Signature, in the order the jar
                // returns them.
                signatures[i] = new Signature(certificates[i].getEncoded());
            }
            return signatures;
        } catch (IOException | java.security.cert.CertificateEncodingException e) {
            // An unreadable file or a certificate that cannot be encoded gives the same null as an
            // unsigned APK.
            return null;
        }
    }
}
