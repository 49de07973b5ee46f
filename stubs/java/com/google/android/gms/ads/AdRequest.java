// Stand-in for Google's mobile ads AdRequest and its Builder (not available from a registry).
// It carries nothing: the AdView stand-in never asks an ad service.
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
