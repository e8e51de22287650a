/*
 * Holds one payment channel: its frp code, display name, logo, country, allowed prices and local
 * UI flags. Channels come either from Gson or from parse, which splits a dash-separated frp code
 * into country, name and extra. supportsAmount checks an amount against the min and max bounds and
 * any listed price points. Equality and hashing rest on frpCode and name, and equality also on the
 * selected flag, which ChannelConfig toggles when a channel is chosen.
 */
package com.obdatra.android.impl.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obdatra.android.impl.error.ChannelException;

import java.util.List;

public class Channel {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("frpCode")
    private String frpCode;

    @Expose
    @SerializedName("logoUrl")
    private String logoUrl;

    // Channel value selected?
    private boolean selected;

    // Extra field
    private String extra;

    @Expose
    @SerializedName("countryCode")
    private String countryCode;

    @Expose
    @SerializedName("pricePoints")
    private List<CurrencyAmount> pricePoints;

    /**
     * Stays 0 when the JSON omits it, because Gson creates Channel through its no-arg constructor,
     * so field initializers run.
     */
    @Expose
    @SerializedName("minPrice")
    private Integer minPrice = 0;

    /**
     * Null means supportsAmount applies no upper bound.
     */
    @Expose
    @SerializedName("maxPrice")
    private Integer maxPrice;

    @Expose
    @SerializedName("interactionType")
    private String interactionType;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getFrpCode() {
        return frpCode;
    }

    public void setFrpCode(String frpCode) {
        this.frpCode = frpCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public List<CurrencyAmount> getPricePoints() {
        return pricePoints;
    }

    /**
     * Not exposed to Gson, so a channel read from JSON starts enabled.
     */
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "name='" + name + '\'' +
                ", frpCode=" + frpCode +
                ", selected=" + selected +
                ", interactionType=" + interactionType +
                ", logoUrl=" + logoUrl +
                ", countryCode=" + countryCode +
                ", pricePoints=" + pricePoints +
                ", minPrice=" + minPrice +
                ", maxPrice=" + maxPrice +
                '}';
    }

    /**
     * selected takes part in equality but not in hashCode, so two entries that differ only in that
     * flag are unequal yet hash alike; name and frpCode must be non-null here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Channel)) return false;

        Channel channel = (Channel) o;

        if (selected != channel.selected) return false;
        if (!name.equals(channel.name)) return false;
        return frpCode.equals(channel.frpCode);
    }

    @Override
    public int hashCode() {
        int result = frpCode.hashCode();
        if (name != null) {
            result = 31 * result + name.hashCode();
        }

        return result;
    }

    /**
     * Rejects null or empty codes; any other string yields a channel, since parseCode accepts any
     * number of dash-separated parts.
     */
    public static Channel parse(String code) throws ChannelException {
        if (TextUtils.isEmpty(code)) {
            throw new ChannelException("Invalid channel code!");
        }

        Channel chn = new Channel();
        parseCode(code, chn);
        return chn;
    }

    /**
     * Re-derives extra and country from frpCode, which must be set; an existing name is kept
     * because parseCode sets name only when it is null.
     */
    public void refresh() {
        parseCode(frpCode, this);
    }

    /**
     * Example: "ID-DCB-TELKOMSEL" splits into ID, DCB and TELKOMSEL, giving name and extra
     * TELKOMSEL and country ID; "M1" gives one part, so name and extra are M1 and country stays
     * unset. Segments after the third are ignored, and a two-part code takes its first part.
     */
    private static void parseCode(String code, Channel chn) {
        String[] parts = code.split("-");
        chn.setFrpCode(code);
        if (parts.length >= 3) {
            if (chn.getName() == null) {
                chn.setName(parts[2]);
            }
            chn.setExtra(parts[2]);
            chn.setCountryCode(parts[0]);
        } else {
            if (chn.getName() == null) {
                chn.setName(parts[0]);
            }
            chn.setExtra(parts[0]);
        }
    }

    /**
     * A null amount skips the bounds and passes only when there are no price points. Example: with
     * min 1000, max 50000 and points 5000 and 10000, 10000 is in range and matches a point, so
     * true; 7000 is in range but matches none, so false; 0 fails the positive check first.
     */
    public boolean supportsAmount(Integer amount) {
        List<CurrencyAmount> pricePoints = this.getPricePoints();

        if (amount != null) {
            // amount should >= min
            if (amount < this.minPrice || amount <= 0) {
                return false;
            }

            // amount should <= max
            if (maxPrice != null && amount > this.maxPrice) {
                return false;
            }
        }

        // If no price points predefined, then allow any valid price
        if (pricePoints == null || pricePoints.size() <= 0) {
            return true;
        }

        // Each point is compared through its intValue(), and points with a null amount are
        // skipped.
        for (CurrencyAmount pricePoint : pricePoints) {
            if (amount != null && pricePoint.getAmount() != null && amount.compareTo(pricePoint.getAmount().intValue()) == 0) {
                return true;
            }
        }

        return false;
    }


}
