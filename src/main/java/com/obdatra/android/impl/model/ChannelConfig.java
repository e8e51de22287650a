/*
 * Builds a merchant's payment-channel setup from an SDK pay request, checks it, tracks the channel
 * the user picks, and turns that choice into outgoing payment requests. It also maps countries to
 * currency codes and channel codes to display names, and loads channel logos. The constructor
 * copies request fields and parses each frp code into a Channel, then validates. selectChannel or
 * selectChannelAt must run before createPayRequest, which throws when no channel is selected.
 * Logos come from a per-instance soft-reference cache: a hit returns at once, while a miss
 * downloads on a new thread and reports back through a Handler on the calling thread.
 */
package com.obdatra.android.impl.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.obdatra.android.impl.error.ChannelException;
import com.obdatra.android.impl.service.PaymentService;
import com.obdatra.android.sdk.SdkPayRequest;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pay server channel configuration
 */
public class ChannelConfig {
    /**
     * Tag for every Log call in this class, taken from the runtime class's simple name.
     */
    private String logTag = getClass().getSimpleName();

    @SerializedName("merchantNo")
    private String merchantNo;

    @SerializedName("merchantKey")
    private String merchantKey;

    @SerializedName("payServerUrl")
    private String payServerUrl;

    @SerializedName("country")
    private String country;

    @SerializedName("language")
    private String language;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    /**
     * loadFromRequest fills this only when the request lists frp codes; otherwise it stays null
     * and the selection methods do nothing.
     */
    @SerializedName("channels")
    private List<Channel> channels;

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public String getPayServerUrl() {
        return payServerUrl;
    }

    public void setPayServerUrl(String payServerUrl) {
        this.payServerUrl = payServerUrl;
    }

    private PaymentService delegate;
    /**
     * Any exception while copying the request is swallowed, so fields set before the failure
     * remain and validate alone decides. For a null request nothing is set, merchantNo is empty,
     * and the ChannelException is thrown before req is touched.
     */
    public ChannelConfig(Context context,
                         SdkPayRequest request,
                         PaymentService delegate) throws ChannelException {
        this.delegate = delegate;

        Log.i(logTag, "Loading channel configuration from sdk request or remote server.");

        try {
            loadFromRequest(request);
        } catch (Exception e) {
        }

        if (!validate(request)) {
            throw new ChannelException("Invalid Channel configuration!");
        }
    }

    /**
     * Requires merchantNo, payServerUrl, country, and either a merchant key or an hmac on the
     * request; language is optional.
     */
    private boolean validate(SdkPayRequest req) {
        if (TextUtils.isEmpty(getMerchantNo())) {
            return false;
        }

        if (TextUtils.isEmpty(getMerchantKey()) && TextUtils.isEmpty(req.getHmac())) {
            return false;
        }

        if (TextUtils.isEmpty(getPayServerUrl())) {
            return false;
        }

        if (TextUtils.isEmpty(getCountry())) {
            return false;
        }

        return true;
    }

    /**
     * channels is assigned before the loop, so when parse throws on an empty code part-way
     * through, the channels parsed so far stay in place.
     */
    private void loadFromRequest(SdkPayRequest request) throws ChannelException {
        setMerchantNo(request.getMerchantNo());
        setMerchantKey(request.getMerchantKey());
        setPayServerUrl(request.getPayServerUrl());
        setCountry(request.getCountry());
        setLanguage(request.getLanguage());

        if (request.getFrpCodes() != null) {
            channels = new ArrayList<Channel>();
            for (String frpCode : request.getFrpCodes()) {
                Channel chn = Channel.parse(frpCode);
                channels.add(chn);
            }
        }
    }

    /**
     * Unlike createPayRequest, needs no selected channel and does not check the amount, which is
     * passed through as given.
     */
    public PaymentRequest createBaseRequest(SdkPayRequest request) throws ChannelException {
        PaymentRequest msg = new PaymentRequest();
        msg.setMerchantNo(this.getMerchantNo());
        msg.setMerchantKey(this.getMerchantKey());
        msg.setCountry(this.getCountry());
        msg.setLang(this.getLanguage());
        msg.setAmount(request.getAmount());

        // Use the hmac passed from the request, with api type 001
        if (!TextUtils.isEmpty(request.getHmac())) {
            msg.setHmac(request.getHmac());
            msg.setApiType("001");
        }

        return msg;
    }

    /**
     * Requires a selected channel and a positive numeric amount. Example: "0" or "-5" throw
     * ChannelException and "12.50" passes, while a non-numeric string makes parseDouble throw
     * NumberFormatException instead. The amount string itself is forwarded unchanged.
     */
    public PaymentRequest createPayRequest(SdkPayRequest request) throws ChannelException {
        if (selectedChannel == null) {
            Log.d(logTag, "Invalid channel");
            throw new ChannelException("Invalid channel configuraion!");
        }

        if (request.getAmount() == null || Double.parseDouble(request.getAmount()) <= 0) {
            throw new ChannelException("Invalid price amount!");
        }

        PaymentRequest msg = new PaymentRequest();
        msg.setMerchantNo(this.getMerchantNo());
        msg.setMerchantKey(this.getMerchantKey());
        msg.setCountry(this.getCountry());
        msg.setLang(this.getLanguage());
        // The frp code comes from the channel stored by selectChannel, which is the argument it
        // was given rather than the list entry.
        msg.setFrpCode(this.getSelectedChannel().getFrpCode());
        msg.setOrderNo(request.getOrderNo());
        msg.setAmount(request.getAmount());
        msg.setCurrency(request.getCurrency());
        msg.setProductName(request.getProductName());
        msg.setPayMethod(request.getMp());
        msg.setNotifyUrl(request.getNotifyUrl());
        msg.setOrderPeriod(request.getOrderPeriod());
        msg.setPayerLoginName(request.getPayerLoginName());

        // Use the hmac passed from the request, with api type 001
        if (!TextUtils.isEmpty(request.getHmac())) {
            msg.setHmac(request.getHmac());
            msg.setApiType("001");
        }

        return msg;
    }

    /**
     * Both keep their last match: null and -1 until selectChannel finds an equal entry.
     */
    private Channel selectedChannel;
    private int selectedIndex = -1;
    /**
     * Marks every equal entry selected and clears the rest; when several entries are equal, the
     * last one's index is kept. If nothing matches, all flags are cleared but the previous
     * selection fields remain. Because equals compares the selected flag, a copy whose flag
     * differs from the list entry will not match.
     */
    public void selectChannel(Channel channel) {
        if (this.channels == null || this.channels.isEmpty() || channel == null) {
            return;
        }

        for (int idx = 0; idx < this.channels.size(); idx++) {
            Channel chl = this.channels.get(idx);
            if (chl.equals(channel)) {
                chl.setSelected(true);
                this.selectedChannel = channel;
                this.selectedIndex = idx;

            } else {
                chl.setSelected(false);
            }
        }
    }

    /**
     * An out-of-range index or a null list is caught and becomes a null target, which
     * selectChannel ignores; an index of -1 or of the list size leaves the selection unchanged.
     */
    public void selectChannelAt(int i) {
        Channel target = null;
        try {
            target = this.channels.get(i);
        } catch (Throwable th) {
            target = null;
        }

        selectChannel(target);
    }

    public Channel getSelectedChannel() {
        return selectedChannel;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean hasSelectedChannel() {
        return selectedChannel != null;
    }

    /**
     * Twelve country codes, each mapped to the code of its currency.
     */
    private static final Map<String, String> currencyByCountry;
    static {
        currencyByCountry = new HashMap<String, String>();
        currencyByCountry.put("ID", "IDR");
        currencyByCountry.put("MM", "MMK");
        currencyByCountry.put("IN", "INR");
        currencyByCountry.put("SG", "SGD");
        currencyByCountry.put("MY", "MYR");
        currencyByCountry.put("TH", "THB");
        currencyByCountry.put("PH", "PHP");
        currencyByCountry.put("VN", "VND");
        currencyByCountry.put("TW", "TWD");
        currencyByCountry.put("LK", "LKR");
        currencyByCountry.put("CN", "CNY");
        currencyByCountry.put("US", "USD");
    }

    /**
     * Unknown or null countries give an empty string, not null; for example "SG" gives "SGD".
     */
    public static String getCurrencyForCountry(String country) {
        String currency = currencyByCountry.get(country);
        return currency == null ? "" : currency;
    }

    /**
     * Each per-country map keys a full COUNTRY-TYPE-NAME frp code to its display label; labels can
     * repeat, as the two Telenor codes show.
     */
    private static Map<String, String> channelNamesId;
    static  {
        channelNamesId = new HashMap<String, String>();
        channelNamesId.put("ID-DCB-TELKOMSEL", "Telkomsel");
        channelNamesId.put("ID-DCB-INDOSAT", "Indosat");
        channelNamesId.put("ID-DCB-XL", "XL");
        channelNamesId.put("ID-DCB-H3I", "H3I");
        channelNamesId.put("ID-EW-UNIPIN", "Unipin");
        channelNamesId.put("ID-BANK-BCA", "BCA Bank");
        channelNamesId.put("ID-BANK-BRI", "BRI Bank");
        channelNamesId.put("ID-BANK-BII", "BII Bank");
        channelNamesId.put("ID-BANK-BNI", "BNI Bank");
        channelNamesId.put("ID-BANK-CIMB", "CIMB Bank");
        channelNamesId.put("ID-BANK-MANDIRI", "Mandiri Bank");
        channelNamesId.put("ID-BANK-PERMATA", "Permata Bank");
        channelNamesId.put("ID-BANK-OTHER", "Other Banks");
        channelNamesId.put("ID-OTC-ALFAMART", "Alfamart");
    }

    private static Map<String, String> channelNamesTh;
    static {
        channelNamesTh = new HashMap<String, String>();
        channelNamesTh.put("TH-DCB-DTAC", "dtac");
        channelNamesTh.put("TH-DCB-TRUE", "True");
        channelNamesTh.put("TH-BANK-BAY", "BAY Bank");
        channelNamesTh.put("TH-BANK-BBL", "BBL Bank");
        channelNamesTh.put("TH-BANK-CIMB", "CIMB Bank");
        channelNamesTh.put("TH-BANK-KBANK", "KBANK");
        channelNamesTh.put("TH-BANK-KTB", "KTB Bank");
        channelNamesTh.put("TH-BANK-SCB", "SCB Bank");
        channelNamesTh.put("TH-BANK-TBANK", "TBANK");
        channelNamesTh.put("TH-BANK-TMB", "TMB Bank");
        channelNamesTh.put("TH-OTC-BIGC", "BIGC");
        channelNamesTh.put("TH-OTC-FAMILYMART", "Family Mart");
        channelNamesTh.put("TH-OTC-MPAY", "MPAY");
        channelNamesTh.put("TH-OTC-PAYATPOST", "Payat Post");
        channelNamesTh.put("TH-OTC-TESCO", "Tesco");
        channelNamesTh.put("TH-OTC-TOT", "TOT");
        channelNamesTh.put("TH-OTC-TRUEMONEY", "true money");
        channelNamesTh.put("TH-OTC-CENPAY", "Cenpay");
        channelNamesTh.put("TH-VR-TRUEMONEY", "true money Voucher");
        channelNamesTh.put("TH-VR-DTACCASH", "dtac cash");
    }

    private static Map<String, String> channelNamesPh;
    static {
        channelNamesPh = new HashMap<String, String>();
        channelNamesPh.put("PH-DCB-SMART", "Smart");
        channelNamesPh.put("PH-BANK-METROBANK", "Metro Bank");
        channelNamesPh.put("PH-BANK-BPI", "BPI Bank");
        channelNamesPh.put("PH-BANK-PNB", "PNB Bank");
        channelNamesPh.put("PH-BANK-BDO", "BDO Bank");
        channelNamesPh.put("PH-BANK-RCBC", "RCBC Bank");
        channelNamesPh.put("PH-BANK-CHINABANK", "China Bank");
        channelNamesPh.put("PH-BANK-UCPB", "UCPB Bank");
        channelNamesPh.put("PH-BANK-SECURITYBANK", "Security Bank");
        channelNamesPh.put("PH-BANK-UNIONBANK", "Union Bank");
        channelNamesPh.put("PH-BANK-EASTWEST", "Eastwest Bank");
        channelNamesPh.put("PH-BANK-MAYBANK", "MAY Bank");
        channelNamesPh.put("PH-BANK-STERLINGBANK", "Sterling");
        channelNamesPh.put("PH-BANK-LANDBANK", "Land Bank");
        channelNamesPh.put("PH-OTC-ROBINSONSSTORE", "Robinsons Store");
        channelNamesPh.put("PH-OTC-BAYADCENTER", "Bayad Center");
        channelNamesPh.put("PH-OTC-7ELEVEN", "7-ELEVEN");
        channelNamesPh.put("PH-OTC-GCASH", "Globe GCASH");
    }

    private static Map<String, String> channelNamesVn;
    static {
        channelNamesVn = new HashMap<String, String>();
        channelNamesVn.put("VN-DCB-VIETTEL", "Viettel");
        channelNamesVn.put("VN-DCB-MOBIFONE", "Mobifone");
        channelNamesVn.put("VN-DCB-VINAPHONE", "Vinaphone");
        channelNamesVn.put("VN-VR-VIETTEL", "Viettel Voucher");
        channelNamesVn.put("VN-VR-VINAPHONE", "Vinaphone Voucher");
        channelNamesVn.put("VN-VR-MOBIFONE", "Mobifone Voucher");
        channelNamesVn.put("VN-VR-VNMOBILE", "Vnmobile Voucher");
        channelNamesVn.put("VN-VR-VCOIN", "VCoin");
        channelNamesVn.put("VN-VR-GATE", "Gate");
        channelNamesVn.put("VN-VR-ZING", "Zing");
    }

    private static Map<String, String> channelNamesMm;
    static {
        channelNamesMm = new HashMap<String, String>();
        channelNamesMm.put("MM-IB-CB", "CB Bank");
        channelNamesMm.put("MM-DCB-OOREDOO", "Ooredoo");
        channelNamesMm.put("MM-DCB-TELENOR", "Telenor");
        channelNamesMm.put("MM-DCB-TELENOR2", "Telenor");
        channelNamesMm.put("MM-DCB-MYTEL", "Mytel");
        channelNamesMm.put("MM-DCB-MPT", "MPT");
        channelNamesMm.put("MM-OTC-WAVEMONEY", "Wave Money");
        channelNamesMm.put("MM-EW-WAVE", "Wave Money");
        channelNamesMm.put("MM-VR-REDDOT", "Red dot");
        channelNamesMm.put("MM-VR-MYPIN", "MyPIN");
        channelNamesMm.put("MM-VR-MEC", "MecTel Voucher");
        channelNamesMm.put("MM-VR-EASYPOINTS", "easyPoints");
        channelNamesMm.put("MM-EW-OKDOLLAR", "OK$");
    }

    private static Map<String, String> channelNamesSg;
    static {
        channelNamesSg = new HashMap<String, String>();
        channelNamesSg.put("SG-DCB-M1", "M1");
    }

    private static Map<String, String> channelNamesMy;
    static {
        channelNamesMy = new HashMap<String, String>();
        channelNamesMy.put("MY-DCB-MAXIS", "Maxis");
    }

    private static Map<String, String> channelNamesIn;
    static {
        channelNamesIn = new HashMap<String, String>();
        channelNamesIn.put("IN-DCB-VODAFONE", "Vodafone");
        channelNamesIn.put("IN-DCB-IDEA", "Idea");
        channelNamesIn.put("IN-DCB-AIRTEL", "Airtel");
    }

    /**
     * Only eight countries have name maps; CN, US, LK and TW have a currency but no entry here.
     */
    private static Map<String, Map<String, String>> channelNamesByCountry;
    static {
        channelNamesByCountry = new HashMap<String, Map<String, String>>();
        channelNamesByCountry.put("ID", channelNamesId);
        channelNamesByCountry.put("TH", channelNamesTh);
        channelNamesByCountry.put("PH", channelNamesPh);
        channelNamesByCountry.put("VN", channelNamesVn);
        channelNamesByCountry.put("MM", channelNamesMm);
        channelNamesByCountry.put("SG", channelNamesSg);
        channelNamesByCountry.put("MY", channelNamesMy);
        channelNamesByCountry.put("IN", channelNamesIn);
    }

    /**
     * Returns null for a country without a map, and otherwise the shared static map itself, so a
     * caller's changes affect every later lookup.
     */
    public static Map<String, String> getChannelNames(String country) {
        return channelNamesByCountry.get(country);
    }

    /// Channel image loading
    private ImageCache imageCache = new ImageCache();

    /**
     * A non-zero icon resource takes precedence over the logo URL. A cached bitmap is set at once;
     * otherwise the callback sets it later. With no URL, when loading throws synchronously, or when
     * the download gives no bitmap, the channel name is drawn instead.
     */
    public void loadChannelImage(final Channel chn, final ImageView view, int icon) {
        // A zero icon means no resource was given, so the logo URL or a drawn label is used.
        if (icon == 0) {
            // View is ImageView
            if (chn.getLogoUrl() != null) {
                try {
                    // The callback runs only on a cache miss, when loadBitmap starts a download
                    // and returns null; a null bitmap from that download falls back to the label.
                    Bitmap bmp = imageCache.loadBitmap(chn.getLogoUrl(), new ImageLoadCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bmp, String uri) {
                            Log.d(logTag, "loaded image " + uri);
                            if (bmp != null) {
                                view.setImageBitmap(bmp);
                            } else {
                                drawLabel(chn, view);
                            }
                        }
                    });

                    // If we get cached bitmap immediately
                    if (bmp != null) {
                        view.setImageBitmap(bmp);
                    }

                } catch (Exception e) {
                    // Catches only errors raised synchronously here; the download's own outcome
                    // reaches the callback.
                    Log.e(logTag, "Error set bitmap", e);
                    drawLabel(chn, view);
                }
            } else {
                drawLabel(chn, view);
            }

        } else {
            // Loading via image resource id
            view.setImageResource(icon);
        }
    }

    /**
     * Renders the channel name in bold italic red at 30 px, embossed and centered on a 100x30
     * white bitmap. The baseline sits half the text height below the middle: with bounds 22 px
     * tall, ty = 15 + 11 = 26, so the glyphs straddle the center line.
     */
    private static void drawLabel(Channel chn, ImageView view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 30, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        paint.setMaskFilter(new EmbossMaskFilter(new float[]{1, 5, 1}, 0.5f, 10, 7.5f));

        /// Get text sizes
        final String text = chn.getName();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // draw the text centered
        final int tx = canvas.getWidth() / 2;
        final int ty = (canvas.getHeight() / 2) + Math.abs(bounds.height()) / 2;
        canvas.drawText(text, tx, ty, paint);
        view.setImageBitmap(bitmap);
    }

    /**
     * Receives the downloaded bitmap, possibly null, together with the URL it came from.
     */
    interface ImageLoadCallback {
        void onBitmapLoaded(final Bitmap bmp, final String uri);
    }

    /**
     * Inner class, so each ChannelConfig has its own cache. Soft references let the collector
     * reclaim bitmaps under memory pressure, and the concurrent map lets download threads insert
     * while the caller thread reads.
     */
    class ImageCache {
        private Map<String, SoftReference<Bitmap>> bitmaps;

        public ImageCache() {
            this.bitmaps = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
        }

        /**
         * Returns a live cached bitmap at once without calling back; otherwise returns null and
         * downloads on a new thread. The Handler binds to the caller's Looper, so this must be
         * called from a thread that has one, normally the main thread, where the callback then
         * runs. A cleared or null reference counts as a miss, so failed downloads are retried, and
         * repeated misses for one URL each start their own thread.
         */
        public Bitmap loadBitmap(final String url, final ImageLoadCallback callback) {
            // if already exists in cache, return it
            if (bitmaps.containsKey(url)) {
                SoftReference<Bitmap> reference = bitmaps.get(url);
                Bitmap bmp = reference.get();
                if (bmp != null) {
                    return bmp;
                }
            }

            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    callback.onBitmapLoaded((Bitmap) message.obj, url);
                }
            };

            Thread thread = new Thread() {
                @Override
                public void run() {
                    Bitmap bmp = downloadBitmap(url);
                    // Even a null result is stored, wrapped in a non-null SoftReference, because
                    // the concurrent map rejects null values.
                    bitmaps.put(url, new SoftReference<Bitmap>(bmp));

                    // The bitmap travels as message.obj and is cast back in handleMessage.
                    Message msg = handler.obtainMessage(0, bmp);
                    handler.sendMessage(msg);
                }
            };

            thread.start();
            return null;
        }

        /**
         * Runs on the download thread and blocks until the content is fetched and decoded.
         */
        public Bitmap downloadBitmap(final String url) {
            InputStream inputStream = null;
            try {
                inputStream = (InputStream) new URL(url).getContent();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // On a URL or I/O error the stream stays null; decodeStream returns null for it, so
            // errors surface as a null bitmap. The stream is closed once decoded.
            try {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                if (inputStream != null) {
                    try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
                }
            }
        }
    }
}
