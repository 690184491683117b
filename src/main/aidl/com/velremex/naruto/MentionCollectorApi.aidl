package com.velremex.naruto;

import com.velremex.naruto.MentionSearchResult;
import com.velremex.naruto.MentionCollectorListener;

/**
 * Contract of ListenerService with the activities bound to it.
 */
interface MentionCollectorApi {
	MentionSearchResult getLatestResult();

	void addListener(MentionCollectorListener listener);

	void removeListener(MentionCollectorListener listener);
}
