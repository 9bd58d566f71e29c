package com.torromex.vksociallibrary.model;

/**
 * Reward and sharing settings for the VK social screen. VkSocialManager keeps its own copy and
 * hands out copies through the copy constructor.
 */
public class VkBaseInput {
    public enum TypeMoney {
        GOLD,
        CRYSTALS,
        STARS,
        DRUGS
    }

    private double moneyForConnect;
    private double moneyForJoinGameGroup;
    private double moneyForInviteFriend;
    private long idGameGroup;
    private long[] otherGroups;
    private double moneyForShareOnWall;
    private String messageShareOnWall;
    private String shareLinkPhoto;
    private boolean cropBackgroundImage;
    /**
     * Defaults to GOLD, and both setters reject null, so getTypeMoney never returns null.
     */
    private TypeMoney typeMoney = TypeMoney.GOLD;


    public VkBaseInput() {

    }

    /**
     * Copies every field. A null argument throws NullPointerException on the first field read.
     * Strings and the enum are immutable, so sharing them between the copies is harmless.
     */
    public VkBaseInput(VkBaseInput vkBaseInput) {
        this.moneyForConnect = vkBaseInput.moneyForConnect;
        this.moneyForJoinGameGroup = vkBaseInput.moneyForJoinGameGroup;
        this.moneyForInviteFriend = vkBaseInput.moneyForInviteFriend;
        this.idGameGroup = vkBaseInput.idGameGroup;
        // Only otherGroups is mutable, so it gets a fresh array and the copy and the source never
        // share elements. A null array stays null.
        if (vkBaseInput.otherGroups != null) {
            this.otherGroups = new long[vkBaseInput.otherGroups.length];
            System.arraycopy(vkBaseInput.otherGroups, 0, otherGroups, 0, vkBaseInput.otherGroups.length);
        }
        this.moneyForShareOnWall = vkBaseInput.moneyForShareOnWall;
        this.messageShareOnWall = vkBaseInput.messageShareOnWall;
        this.shareLinkPhoto = vkBaseInput.shareLinkPhoto;
        this.typeMoney = vkBaseInput.typeMoney;
        this.cropBackgroundImage = vkBaseInput.cropBackgroundImage;
    }

    /**
     * выводит сколько получит игрок при успешной авторизации
     * @return Count of money for connect to the VkSocial Game
     */
    public double getMoneyForConnect() {
        return moneyForConnect;
    }

    /**
     * установить сколько получит игрок при успешной авторизации
     * @param moneyForConnect Count of money for connecting to the VkSocial Game
     */
    public void setMoneyForConnect(double moneyForConnect) {
        this.moneyForConnect = moneyForConnect;
    }

    /**
     * выводит сколько получит игрок при подписке на группу
     */
    public double getMoneyForJoinInGameGroup() {
        return moneyForJoinGameGroup;
    }

    /**
     * установить сколько получит игрок при подписке на группу
     * @param moneyForJoinGameGroup Count of money for joining the game group
     */
    public void setMoneyForJoinGameGroup(double moneyForJoinGameGroup) {
        this.moneyForJoinGameGroup = moneyForJoinGameGroup;
    }

    /**
     * выводит сколько получит игрок при приглашении друга
     */
    public double getMoneyForInviteFriend() {
        return moneyForInviteFriend;
    }

    /**
     * установить сколько получит игрок при приглашении друга
     * @param moneyForInviteFriend Count of money for an invited friend
     */
    public void setMoneyForInviteFriend(double moneyForInviteFriend) {
        this.moneyForInviteFriend = moneyForInviteFriend;
    }

    /**
     *
     * @return ID Community
     */
    public long getIdGameGroup() {
        return idGameGroup;
    }

    /**
     *
     * @param idGameGroup set ID community
     */
    public void setIdGameGroup(long idGameGroup) {
        this.idGameGroup = idGameGroup;
    }

    /**
     * Показать список рекомендуемых для вступления групп
     * @return Return ID`s other groups in VKontakte
     */
    public long[] getOtherGroups() {
        return otherGroups;
    }

    /**
     * установить список рекомендуемых для вступления групп
     * @param otherGroups ID`s other groups in VKontakte network to join.
     */
    public void setOtherGroups(long[] otherGroups) {
        // Stores the given array reference as is. Only the copy constructor duplicates the array.
        this.otherGroups = otherGroups;
    }

    /**
     * Установить сколько получит пользователь за публикация на стене
     * @param moneyForShareOnWall Count of money for wallshare
     */
    public void setMoneyForShareOnWall(double moneyForShareOnWall) {
        this.moneyForShareOnWall = moneyForShareOnWall;
    }

    /**
     *
     * @return Count of money for wallshare
     */
    public double getMoneyForShareOnWall() {
        return moneyForShareOnWall;
    }

    /**
     * Установить сообщение для публикации на стене
     * @param message Contains text message wallshare
     */
    public void setMessageShareOnWall(String message) {
        this.messageShareOnWall = message;
    }

    /**
     * @return message wallshare
     */
    public String getMessageShareOnWall() {
        return messageShareOnWall;
    }

    /**
     * @return url to image of share on wall
     */
    public String getShareLinkPhoto() {
        return shareLinkPhoto;
    }

    /**
     * @param shareLinkPhoto url to image of share on wall
     */
    public void setShareLinkPhoto(String shareLinkPhoto) {
        this.shareLinkPhoto = shareLinkPhoto;
    }

    /**
     * Whether VkSocial crops background images
     * @param crop if true  - image will be cropped
     */
    public void setCropBackgroundImage(boolean crop) {
        this.cropBackgroundImage = crop;
    }

    /**
     * @return Get Crop Background Image
     */
    public boolean getCropBackgroundImage() {
        return cropBackgroundImage;
    }

    /**
     * Set the money type by its name (case-insensitive, singular or plural);
     * unknown names leave the current type unchanged
     * @param typeMoneyName name of the money type, e.g. "gold"
     */
    public void setTypeMoney(String typeMoneyName) {
        // Null fails loudly, unlike an unmatched name, which is quietly ignored.
        if (typeMoneyName == null) {
            throw new NullPointerException("typeMoneyName must be not a Null");
        }
        // The name is lower-cased first, so "Gold", "GOLDS" and "gold" all select GOLD. There is
        // no default branch, so a name such as "coins" leaves typeMoney as it was.
        switch (typeMoneyName.toLowerCase()) {
            case "gold":
            case "golds":
                this.typeMoney = TypeMoney.GOLD;
                break;
            case "crystal":
            case "crystals":
                this.typeMoney = TypeMoney.CRYSTALS;
                break;
            case "star":
            case "stars":
                this.typeMoney = TypeMoney.STARS;
                break;
            case "drug":
            case "drugs":
                this.typeMoney = TypeMoney.DRUGS;
                break;
        }
    }

    /**
     *
     * @param typeMoney Не может быть null
     */
    public void setTypeMoney(TypeMoney typeMoney) {
        if (typeMoney == null) {
            throw new NullPointerException("typeMoney must be not a Null");
        }
        this.typeMoney = typeMoney;
    }

    /**
     *
     * @return Type money in game
     */
    public TypeMoney getTypeMoney() {
        return typeMoney;
    }
}
