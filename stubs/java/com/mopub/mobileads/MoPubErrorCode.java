// Stand-in for the MoPub SDK's MoPubErrorCode: why an ad failed; the plain stand-in never fails.
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
