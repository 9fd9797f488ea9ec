/*
 * Holds one purchased card as plain strings, including the counts, the amount and the validity
 * dates, so any numeric or date parsing is up to the caller.
 */
package com.renrelio.hybrid.community.modal;

public class PurchasedQCardItem {

    private String communityName;
    private String cardType;
    /**
     * tripsAllowed and tripsTaken are strings; compare them as numbers only after parsing, because
     * "10" sorts before "9" as text.
     */
    private String tripsAllowed;
    private String tripsTaken;
    private String amount;
    /**
     * No format is checked here; validFrom and validUntil keep whatever text the setters receive.
     */
    private String validFrom;
    private String validUntil;
    private String ticketCount;
    /**
     * cardId has no getter or setter, so code outside the class cannot reach it through these
     * methods.
     */
    private String cardId;


    public String getAmount() {
        return amount;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getTicketCount() {
        return ticketCount;
    }

    public String getTripsAllowed() {
        return tripsAllowed;
    }

    public String getTripsTaken() {
        return tripsTaken;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public void setTicketCount(String ticketCount) {
        this.ticketCount = ticketCount;
    }

    public void setTripsAllowed(String tripsAllowed) {
        this.tripsAllowed = tripsAllowed;
    }

    public void setTripsTaken(String tripsTaken) {
        this.tripsTaken = tripsTaken;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidUntil(String validUntil) {
        this.validUntil = validUntil;
    }
}
