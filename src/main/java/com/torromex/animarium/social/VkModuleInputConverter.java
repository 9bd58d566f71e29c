/*
 * Builds the VK library's VkBaseInput from the game's VKModuleBaseData and fills in defaults for
 * missing values: null reward amounts become 0, null texts become empty strings and a null group
 * list becomes an empty array. The one-argument form fixes GOLD currency with no cropping, while
 * the three-argument form lets the caller choose both; the class cannot be instantiated.
 */
package com.torromex.animarium.social;

import com.torromex.animarium.model.social.VKModuleBaseData;
import com.torromex.vksociallibrary.model.VkBaseInput;

import java.math.BigInteger;
import java.util.Arrays;

final class VkModuleInputConverter {

    private VkModuleInputConverter() {
    }

    public static VkBaseInput convert(VKModuleBaseData baseData) {
        return convert(baseData, VkBaseInput.TypeMoney.GOLD, false);
    }

    /**
     * @param baseData data for init vk module
     * @param currency currency type
     * @param cropBackground need cropping background image for social activity or not
     * @return VkBaseInput filled with the given data
     */
    public static VkBaseInput convert(VKModuleBaseData baseData, VkBaseInput.TypeMoney currency, boolean cropBackground) {
        VkBaseInput input = new VkBaseInput();
        BigInteger tempBigInteger;

        tempBigInteger = baseData.getMoneyForConnect();
        // The ternary mixes long and double, so the setter receives a double, for example 150
        // becomes 150.0; longValue keeps only the low 64 bits, so an amount above Long.MAX_VALUE
        // wraps around.
        input.setMoneyForConnect(tempBigInteger != null ? tempBigInteger.longValue() : 0.0);
        tempBigInteger = baseData.getMoneyForJoinGameGroup();
        input.setMoneyForJoinGameGroup(tempBigInteger != null ? tempBigInteger.longValue() : 0.0);
        tempBigInteger = baseData.getMoneyForInviteFriend();
        input.setMoneyForInviteFriend(tempBigInteger != null ? tempBigInteger.longValue() : 0.0);
        tempBigInteger = baseData.getMoneyForShareOnWall();
        input.setMoneyForShareOnWall(tempBigInteger != null ? tempBigInteger.longValue() : 0.0);

        input.setIdGameGroup(baseData.getGameGroupId());

        long[] otherGroups;
        if (baseData.getOtherGroups() != null) {
            // The copy keeps later changes to the source array out of the input.
            otherGroups = Arrays.copyOf(baseData.getOtherGroups(), baseData.getOtherGroups().length);
        } else {
            otherGroups = new long[0];
        }
        input.setOtherGroups(otherGroups);

        String tempStr = baseData.getMessageShareOnWall();
        // A null message becomes "" rather than null, and the photo link below follows the same
        // rule.
        input.setMessageShareOnWall(tempStr == null ? "" : tempStr);
        tempStr = baseData.getShareLinkPhoto();
        input.setShareLinkPhoto(tempStr == null ? "" : tempStr);

        input.setTypeMoney(currency);
        input.setCropBackgroundImage(cropBackground);

        return input;
    }
}
