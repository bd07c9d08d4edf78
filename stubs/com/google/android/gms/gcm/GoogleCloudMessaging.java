// Stand-in for Google Play services' push messaging, which cannot be had here:
// it asks no server and makes a random registration id for this app itself.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
  public static GoogleCloudMessaging getInstance(Context context) {
    // A new object per call, unlike the library's shared instance.
    return new GoogleCloudMessaging();
  }

  public String register(String... senderIds) throws IOException {
    return UUID.randomUUID().toString();
  }
}
