/* Stand-in for Google Play services' PlusShare. */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;

public final class PlusShare {
	public static final class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);

		public Builder(Context context) {
		}

		public Builder setType(String mimeType) {
			intent.setType(mimeType);
			return this;
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Intent getIntent() {
			// A plain ACTION_SEND copy; unlike Play services, it targets no particular sharing
			// app.
			return new Intent(intent);
		}
	}
}
