// Stand-in for Amazon GameCircle (com.amazon.ags.api): the profile requests of a client.
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.AGResponseHandle;

public interface ProfilesClient {
	AGResponseHandle<RequestPlayerProfileResponse> getLocalPlayerProfile();
}
