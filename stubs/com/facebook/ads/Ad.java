// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: an ad as the
// listener sees it.
package com.facebook.ads;

public interface Ad {
}
