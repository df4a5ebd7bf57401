// Stand-in for Amazon GameCircle (com.amazon.ags.api): the achievement requests of a client.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;

public interface AchievementsClient {
	AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete);

	AGResponseHandle<RequestResponse> showAchievementsOverlay();
}
