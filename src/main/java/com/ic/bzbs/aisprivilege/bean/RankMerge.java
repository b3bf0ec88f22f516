/*
 * Wraps exactly one ranking source, or a caption, so rows of different kinds can sit in one list.
 * Each constructor sets one reference field and leaves the other six null, so a consumer tells a
 * row's kind by which field is non-null. The String constructor sets none of them and makes a
 * caption-only row. Every constructor starts IsBackWhite at true and IsInvited at false.
 */
package com.ic.bzbs.aisprivilege.bean;

import java.io.Serializable;

public class RankMerge implements Serializable
{
	public RankUserGlobal rankUserGlobal;
	// buzzee bee friend 
	public RankUserFriend rankUserFriend;
	// buzzee bee fans page
	public FacebookPage gFacebookPage;
	// buzzee bee member
	public FacebookGroup gFacebookGroup;
	// badge winner
	public RankBadgeWinner gRankBadgeWinner;
	// prize winner (buzzee bee friend)
	public RankUserWinnersFriends gRankUserWinnersFriends;
	// prize winner (not buzzee bee friend)
	public RankUserWinnersNotFriends gRankUserWinnersNotFriends;
	/**
	 * Empty for every wrapped-object row; only the String constructor puts text here.
	 */
	public String RankCaption;
		
	public boolean IsBackWhite;
	public boolean IsInvited;
	
	public RankMerge(RankUserGlobal rank)
	{
		RankCaption = "";
		IsBackWhite = true;
		IsInvited = false;
		rankUserGlobal = rank;
	}
	
	public RankMerge(RankUserFriend rank)
	{
		RankCaption = "";
		IsBackWhite = true;
		IsInvited = false;
		rankUserFriend = rank;
	}
	
	public RankMerge(FacebookPage rank)
	{
		RankCaption = "";
		IsBackWhite = true;
		IsInvited = false;
		gFacebookPage = rank;
	}
	
	public RankMerge(FacebookGroup rank)
	{
		RankCaption = "";
		IsBackWhite = true;
		IsInvited = false;
		gFacebookGroup = rank;
	}
	
	public RankMerge(RankBadgeWinner rank)
	{
		RankCaption = "";
		IsBackWhite = true;
		IsInvited = false;
		gRankBadgeWinner = rank;
	}
	
	public RankMerge(RankUserWinnersFriends rank)
	{
		RankCaption = "";
		IsBackWhite = true;
		IsInvited = false;
		gRankUserWinnersFriends = rank;
	}
	
	public RankMerge(RankUserWinnersNotFriends rank)
	{
		RankCaption = "";
		IsBackWhite = true;
		IsInvited = false;
		gRankUserWinnersNotFriends = rank;
	}
	
	/**
	 * A null caption is stored as given, so such a row has RankCaption and every reference null.
	 */
	public RankMerge(String caption)
	{
		IsBackWhite = true;
		IsInvited = false;
		RankCaption = caption;
	}
}
