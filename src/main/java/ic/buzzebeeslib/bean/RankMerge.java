/*
 * Wraps one of several ranking, winner or Facebook records, or a bare caption, in a single
 * serializable type so that they can be handled as one kind of item. Each record constructor sets
 * exactly one record field and leaves the others null. Callers can tell what an item holds by
 * checking which field is non-null.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class RankMerge implements Serializable, Cloneable {

    public RankUserFriend rankUserFriend;
    public RankUserGlobal rankUserGlobal;
    public RankBadgeWinner gRankBadgeWinner;
    public RankUserWinnersFriends gRankUserWinnersFriends;
    public RankUserWinnersNotFriends gRankUserWinnersNotFriends;
    public FacebookGroup gFacebookGroup;
    public FacebookPage gFacebookPage;
    /**
     * Every record constructor sets this to the empty string; only the String constructor stores
     * the given text here.
     */
    public String RankCaption;
    /**
     * Both flags start with fixed defaults that no constructor changes, so any other value must be
     * set after construction.
     */
    public boolean IsBackWhite = true;
    public boolean IsInvited = false;

    public RankMerge(RankUserFriend rankUserFriend) {
        super();
        this.RankCaption = "";
        this.rankUserFriend = rankUserFriend;
    }

    public RankMerge(RankUserGlobal rankUserGlobal) {
        super();
        this.RankCaption = "";
        this.rankUserGlobal = rankUserGlobal;
    }


    /**
     * Leaves every record field null, so the item carries only its caption text and the two flag
     * defaults.
     */
    public RankMerge(String Caption) {
        super();
        this.RankCaption = Caption;
    }


    public RankMerge(RankBadgeWinner gRankBadgeWinner) {
        super();
        this.RankCaption = "";
        this.gRankBadgeWinner = gRankBadgeWinner;
    }

    public RankMerge(RankUserWinnersFriends gRankUserWinnersFriends) {
        super();
        this.RankCaption = "";
        this.gRankUserWinnersFriends = gRankUserWinnersFriends;
    }
    public RankMerge(RankUserWinnersNotFriends gRankUserWinnersNotFriends) {
        super();
        this.RankCaption = "";
        this.gRankUserWinnersNotFriends = gRankUserWinnersNotFriends;
    }

    public RankMerge(FacebookGroup gFacebookGroup) {
        super();
        this.RankCaption = "";
        this.gFacebookGroup = gFacebookGroup;
    }
    public RankMerge(FacebookPage gFacebookPage) {
        super();
        this.RankCaption = "";
        this.gFacebookPage = gFacebookPage;
    }

    /**
     * Object.clone makes a shallow copy, so the copy and the original share the same record
     * objects.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
