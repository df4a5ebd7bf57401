// Stand-in for Amazon GameCircle (com.amazon.ags.api): the response to a score submission.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

public class SubmitScoreResponse extends RequestResponse {
	public SubmitScoreResponse(boolean error) {
		super(error);
	}
}
