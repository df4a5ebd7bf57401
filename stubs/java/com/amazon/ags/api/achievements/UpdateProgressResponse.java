// Stand-in for Amazon GameCircle (com.amazon.ags.api): the response to an achievement progress update.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

public class UpdateProgressResponse extends RequestResponse {
	public UpdateProgressResponse(boolean error) {
		super(error);
	}
}
