/*
 * Parcelable list of Mention objects, so a batch of results can travel in an Intent or Bundle.
 * writeToParcel writes the list and the private Parcel constructor reads it back with the Mention
 * class loader, so the two must stay in step.
 */
package com.velremex.naruto;

import android.os.Parcel;
import android.os.Parcelable;

import com.velremex.object.Mention;

import java.util.ArrayList;
import java.util.List;

public final class MentionSearchResult implements Parcelable {

  private List<Mention> tweets;

  public MentionSearchResult() {
    tweets = new ArrayList<Mention>();
  }

  public void addTweet(Mention tweet) {
    tweets.add(tweet);
  }

  /**
   * Returns the internal list itself, so changes made by the caller affect this object.
   */
  public List<Mention> getTweets() {
    return tweets;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(tweets);

  }

  public static final Parcelable.Creator<MentionSearchResult> CREATOR = new Parcelable.Creator<MentionSearchResult>() {
    public MentionSearchResult createFromParcel(Parcel p) {
      return new MentionSearchResult(p);
    }

    public MentionSearchResult[] newArray(int size) {
      return new MentionSearchResult[size];
    }
  };

  private MentionSearchResult(Parcel in) {
    tweets = in.readArrayList(Mention.class.getClassLoader());
  }
}
