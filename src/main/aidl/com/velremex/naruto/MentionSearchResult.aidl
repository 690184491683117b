package com.velremex.naruto;

parcelable MentionSearchResult;
