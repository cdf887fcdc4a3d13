/*
 * Wraps a protected Manifest field, which stays null until it is assigned, and exposes it through
 * a single getter.
 */
package obrovio.com.wyth.Bluetooth.dfu.internal.manifest;

import no.nordicsemi.android.dfu.internal.manifest.Manifest;

public class ManifestFile {

	protected Manifest manifest;

	/**
	 * @return the manifest
	 */
	public Manifest getManifest() {

		return manifest;
	}
}
