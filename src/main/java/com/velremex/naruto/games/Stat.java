/*
 * Holds running totals of score, coins and plays, with plays also split into online and offline,
 * all starting at zero. Each setter replaces its value outright and no field is derived from
 * another, so totalPlay is not computed from the online and offline counts.
 */
package com.velremex.naruto.games;

public class Stat {
	private int totalScore = 0;
	private int totalOfflinePlay = 0;
	private int totalOnlinePlay = 0;	
	private int totalCoins = 0;
	private int totalPlay=0;
	
	
	public void setTotalPlay(int totalPlay) {
		this.totalPlay = totalPlay;
	}
	public int getTotalPlay() {
		return totalPlay;
	}
	public void setTotalCoins(int totalCoins) {
		this.totalCoins = totalCoins;
	}
	public int getTotalCoins() {
		return totalCoins;
	}
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	public int getTotalScore() {
		return totalScore;
	}
	public void setTotalOnlinePlay(int totalOnlinePlay) {
		this.totalOnlinePlay = totalOnlinePlay;
	}
	public int getTotalOnlinePlay() {
		return totalOnlinePlay;
	}
	public void setTotalOfflinePlay(int totalOfflinePlay) {
		this.totalOfflinePlay = totalOfflinePlay;
	}
	public int getTotalOfflinePlay() {
		return totalOfflinePlay;
	}
	
	
}
