package com.velremex.naruto;

/**
 * Called by ListenerService when a new result of mentions has been collected.
 */
interface MentionCollectorListener {
	void handleMentionsUpdated();
}
