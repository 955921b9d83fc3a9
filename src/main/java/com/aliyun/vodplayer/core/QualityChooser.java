/*
 * Picks one play info entry from a play info list by quality label (FD, LD, SD, HD, 2K, 4K, OD),
 * encryption and format. The string-based getMatchPlayInfo first resolves the requested label,
 * either taken as given or snapped to the nearest quality the list supports, and records it as the
 * current quality. It then keeps the entries of that quality and returns the first hit in the
 * order encrypted mp4, flv, m3u8, then unencrypted mp4, flv, m3u8, as the priority allows. An
 * entry's quality comes from its definition string, or for Mts sources from its activity name and
 * then its maximum width/height.
 */
package com.aliyun.vodplayer.core;

import android.text.TextUtils;

import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.PlayInfo;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.PlayInfoList;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：清晰度选择器
 */
public class QualityChooser {
    private final static String TAG = QualityChooser.class.getSimpleName();
    private static final int i_unknow = -1;
    private static final int i_fd = 0;
    private static final int i_ld = 1;
    private static final int i_sd = 2;
    private static final int i_hd = 3;
    private static final int i_2k = 4;
    private static final int i_4k = 5;
    private static final int i_od = 6;

    /**
     * Offsets that getFinalQuality tries in order: zero, then one lower, one higher, two lower,
     * and so on. A nearer quality therefore wins, and the lower one wins a tie.
     */
    private static final int[] qualities = {i_fd, -1, i_ld, -2, i_sd, -3, i_hd, -4,i_2k, -5, i_4k, -6, i_od};

    /**
     * Each position here equals its i_ constant (for example quality_index[i_hd] is "HD"), so the
     * constants and this array must stay aligned.
     */
    private static final String[] quality_index = {"FD", "LD", "SD", "HD", "2K", "4K", "OD"};

    /**
     * Set by the string getMatchPlayInfo as soon as a label is resolved, even when no entry then
     * matches.
     */
    private String currentQualityStr = "OD";// 默认清晰度

    public enum ChoosePriority {
        NormalOnly,
        EncryptionOnly,
        EncryptionNormal,
    }

    public enum InfoFrom {
        Mts,
        Saas,
    }

    private PlayInfoList mPlayInfoList;
    private String mClientRand;
    /**
     * Chooses how an entry's quality is read: Mts uses the activity name and then the size, and
     * anything else uses the definition string.
     */
    private InfoFrom mInfoFrom = null;

    public QualityChooser(PlayInfoList mPlayInfoList, String clientRand) {
        this(mPlayInfoList, clientRand, InfoFrom.Saas);
    }

    public QualityChooser(PlayInfoList mPlayInfoList, String clientRand, InfoFrom from) {
        this.mPlayInfoList = mPlayInfoList;
        this.mClientRand = clientRand;
        this.mInfoFrom = from;
    }

    public String getClientRand() {
        return mClientRand;
    }

    public String getCurrentQuality() {
        return this.currentQualityStr;
    }

    /**
     * Defaults to trying encrypted entries before unencrypted ones.
     */
    public PlayInfo getMatchPlayInfo(String quality, boolean isForce) {
        return getMatchPlayInfo(quality, isForce, ChoosePriority.EncryptionNormal);
    }


    /**
     * Returns whatever getPlayInfos gives, unfiltered, or null when no list was supplied.
     */
    public List<PlayInfo> getAllPlayInfo(){
        if (mPlayInfoList == null) {
            VcPlayerLog.w(TAG, "mPlayInfoList == null");
            return null;
        }
        return mPlayInfoList.getPlayInfos();
    }

    /**
     * 按优先级筛选出每种清晰度的播放信息
     */
    public List<PlayInfo> getMatchPlayInfo(ChoosePriority chooseAuth) {
        // Unlike the string variant, this groups by the raw definition string and ignores
        // mInfoFrom. It yields at most one entry per definition.
        if (mPlayInfoList == null) {
            VcPlayerLog.w(TAG, "mPlayInfoList == null");
            return null;
        }
        List<PlayInfo> playInfoList = mPlayInfoList.getPlayInfos();
        if (playInfoList == null) {
            VcPlayerLog.w(TAG, "playInfos == null");
            return null;
        }
        boolean isNeedEncryptInfo = false;
        boolean isNeedNoEncryptInfo = false;
        // EncryptionNormal sets both flags, so entries of both kinds are collected.
        if (chooseAuth == ChoosePriority.EncryptionNormal || chooseAuth == ChoosePriority.EncryptionOnly) {
            isNeedEncryptInfo = true;
        }
        if (chooseAuth == ChoosePriority.EncryptionNormal || chooseAuth == ChoosePriority.NormalOnly) {
            isNeedNoEncryptInfo = true;
        }


        List<PlayInfo> listNoEncryptInfo = new ArrayList<>();
        List<PlayInfo> listEncryptInfo = new ArrayList<>();

        for (PlayInfo playInfo : playInfoList) {
            if (playInfo.isEncryption() && isNeedEncryptInfo) {
                listEncryptInfo.add(playInfo);
            } else if (!playInfo.isEncryption() && isNeedNoEncryptInfo) {
                listNoEncryptInfo.add(playInfo);
            }
        }

        Map<String, PlayInfo> finalPlayInfoEncryptMap = new HashMap<>();
        for (PlayInfo info : listEncryptInfo) {
            // Within one definition, an m3u8 entry is never replaced once stored, while any other
            // stored format is overwritten by the next entry. For example, mp4, m3u8, flv keeps
            // the m3u8, and mp4, flv keeps the flv.
            PlayInfo find = finalPlayInfoEncryptMap.get(info.getDefinition());
            if (find != null) {
                if (!find.getFormat().equalsIgnoreCase("m3u8")) {
                    //如果已经存在的，不是m3u8,则替换
                    finalPlayInfoEncryptMap.put(info.getDefinition(), info);
                }
            } else {
                finalPlayInfoEncryptMap.put(info.getDefinition(), info);
            }
        }

        Map<String, PlayInfo> finalPlayInfoNormalMap = new HashMap<>();
        for (PlayInfo info : listNoEncryptInfo) {

            // Same replacement rule as the encrypted map above.
            PlayInfo find = finalPlayInfoNormalMap.get(info.getDefinition());
            if (find != null) {
                if (!find.getFormat().equalsIgnoreCase("m3u8")) {
                    //如果已经存在的，不是m3u8,则替换
                    finalPlayInfoNormalMap.put(info.getDefinition(), info);
                }
            } else {
                finalPlayInfoNormalMap.put(info.getDefinition(), info);
            }
        }


        Map<String, PlayInfo> finalPlayInfoMap = new HashMap<>();
        finalPlayInfoMap.putAll(finalPlayInfoNormalMap);
        // The encrypted map is put last, so for a definition present in both maps the encrypted
        // entry wins.
        finalPlayInfoMap.putAll(finalPlayInfoEncryptMap);

        // Order follows the HashMap, not quality. An empty result gives null rather than an empty
        // list.
        Collection<PlayInfo> collectionResult = finalPlayInfoMap.values();
        if (collectionResult == null || collectionResult.isEmpty()) {
            return null;
        }
        return new ArrayList<>(collectionResult);
    }


    /**
     * 选择相应的清晰度
     */
    public PlayInfo getMatchPlayInfo(String quality, boolean isForce,
            ChoosePriority chooseAuth) {
        // Returns null without touching currentQualityStr when there is no list, no entries or no
        // resolvable label.
        if (mPlayInfoList == null) {
            VcPlayerLog.w(TAG, "mPlayInfoList == null");
            return null;
        }
        List<PlayInfo> playInfoList = mPlayInfoList.getPlayInfos();
        if (playInfoList == null) {
            VcPlayerLog.w(TAG, "playInfos == null");
            return null;
        }

        String finalQualityStr = null;
        // A forced label is used as given, without checking that the list supports it. Otherwise
        // the label is snapped to a supported quality: for example, "HD" with only LD and 2K
        // entries becomes "2K" (see getFinalQuality).
        if (isForce) {
            finalQualityStr = quality;
        } else {
            int finalQuality = getFinalQuality(quality);
            // 无法确定清晰度时不选择
            if (finalQuality >= 0) {
                finalQualityStr = quality_index[finalQuality];
            }
        }
        VcPlayerLog.w(TAG, "finalQualityStr == " + finalQualityStr);

        // Covers both a null label, which means the quality could not be resolved, and an empty
        // forced string.
        if (TextUtils.isEmpty(finalQualityStr)) {
            return null;
        }
        currentQualityStr = finalQualityStr;

        int finalQuality = mapQualityStrToIndex(finalQualityStr);

        // 优先选择保密的三种： mp4 > flv > m3u8
        // 其次选择非保密的三种： mp4 > flv > m3u8
        HashMap<String, PlayInfo> normalPlayInfoList = new HashMap<>();
        HashMap<String, PlayInfo> encryptPlayInfoList = new HashMap<>();
        // Maps are keyed by lower-cased format, so among same-quality entries with the same format
        // and encryption kind, the later one in the list wins.
        for (PlayInfo info : playInfoList) {
            //判断一个playinfo 是否属于当前清晰度
            int i_quality;
            if (mInfoFrom == InfoFrom.Mts) {
                i_quality = getQualityValue(info);
            } else {
                i_quality = mapQualityStrToIndex(info.getDefinition());
            }
            if (finalQuality == i_quality) {//属于,则放入map中，
                if (info.isEncryption()) {
                    encryptPlayInfoList.put(info.getFormat().toLowerCase(), info);
                } else {
                    normalPlayInfoList.put(info.getFormat().toLowerCase(), info);
                }
            }

        }
        // Encrypted entries are checked first, in the order mp4, flv, m3u8. An entry in any other
        // format is never returned.
        if (chooseAuth == ChoosePriority.EncryptionNormal || chooseAuth == ChoosePriority.EncryptionOnly) {
            VcPlayerLog.w(TAG, "看看是否能播放加密视频");
            PlayInfo mp4Info = encryptPlayInfoList.get("mp4");
            VcPlayerLog.w(TAG, "mp4Info == " + mp4Info);
            if (mp4Info != null) {
                return mp4Info;
            }

            PlayInfo flvInfo = encryptPlayInfoList.get("flv");
            VcPlayerLog.w(TAG, "flvInfo == " + flvInfo);
            if (flvInfo != null) {
                return flvInfo;
            }

            PlayInfo m3u8Info = encryptPlayInfoList.get("m3u8");
            VcPlayerLog.w(TAG, "m3u8Info == " + m3u8Info);
            if (m3u8Info != null) {
                return m3u8Info;
            }
        }
        // EncryptionOnly stops here. NormalOnly skipped the encrypted block above and goes on to
        // the unencrypted one.
        if (chooseAuth == ChoosePriority.EncryptionOnly) {
            return null;
        }

        if (chooseAuth == ChoosePriority.EncryptionNormal || chooseAuth == ChoosePriority.NormalOnly) {
            VcPlayerLog.w(TAG, "看看是否能播放不加密视频");
            PlayInfo mp4unencryption = normalPlayInfoList.get("mp4");
            VcPlayerLog.w(TAG, "mp4Info == " + mp4unencryption);
            if (mp4unencryption != null) {
                return mp4unencryption;
            }

            PlayInfo normalFlvInfo = normalPlayInfoList.get("flv");
            VcPlayerLog.w(TAG, "flvInfo == " + normalFlvInfo);
            if (normalFlvInfo != null) {
                return normalFlvInfo;
            }
            PlayInfo normalm3u8Info = normalPlayInfoList.get("m3u8");
            VcPlayerLog.w(TAG, "m3u8Info == " + normalm3u8Info);
            if (normalm3u8Info != null) {
                return normalm3u8Info;
            }
        }
        if (chooseAuth == ChoosePriority.NormalOnly) {
            return null;
        }

        VcPlayerLog.w(TAG, "return null ");
        return null;
    }

    /**
     * Finds the nearest supported quality index by adding each offset in qualities to the label's
     * index. For example, HD (3) with supported {1, 4} tries 3, then 2, then 4, and returns 4. An
     * unknown label starts from -1, so it can still snap to FD at offset +1. If no offset hits,
     * the label's own index comes back, and a -1 there makes the caller return null.
     */
    private int getFinalQuality(String mQuality) {
        int quality = mapQualityStrToIndex(mQuality);
        List<Integer> supportQuality = getSupportQualities();
        int result = quality;
        int temp = 0;
        for (int i = 0; i < qualities.length; i++) {
            temp = quality + qualities[i];
            if (supportQuality.contains(temp)) {
                result = temp;
                break;
            }
        }
        return result;
    }

    /**
     * Collects the distinct known quality indices of all entries. It uses the same Mts/definition
     * rule as the matching loop, so a snapped quality can be found again there.
     */
    private List<Integer> getSupportQualities() {
        List<Integer> listRet = new ArrayList<>();
        List<PlayInfo> infoList = mPlayInfoList.getPlayInfos();
        if (mPlayInfoList != null && infoList != null) {
            for (PlayInfo info : infoList) {
                //计算该playinfo 的清晰度
                int i_quality;
                if (mInfoFrom == InfoFrom.Mts) {
                    i_quality = getQualityValue(info);
                } else {
                    i_quality = mapQualityStrToIndex(info.getDefinition());
                }
                if (i_quality != i_unknow && !listRet.contains(i_quality)) {
                    listRet.add(i_quality);
                }
            }
        }
        return listRet;
    }

    /**
     * Label for an Mts entry, worked out from its activity name and then its size; null for a null
     * entry or an unknown quality.
     */
    public static String getQualityStrMts(PlayInfo info) {
        String rt = null;
        if (info != null) {
            int i_quality = getQualityValue(info);
            if (i_quality != i_unknow) {
                rt = quality_index[i_quality];
            }
        }
        return rt;
    }

    /**
     * Maps the definition through the index and back, so it returns the same text when the
     * definition is one of the seven labels, and null otherwise.
     */
    public static String getQualityStr(PlayInfo info) {
        String rt = null;
        if (info != null) {
            int i_quality = mapQualityStrToIndex(info.getDefinition());
            if (i_quality != i_unknow) {
                rt = quality_index[i_quality];
            }
        }
        return rt;
    }


    private static int getQualityValue(PlayInfo playInfo) {
        if (playInfo == null) {
            return i_unknow;
        }
        // The activity name takes precedence; the size is used only when the name gives no
        // quality.
        int i_quality = mapQualityFromAcNameToIndex(playInfo.getActivityName());
        if (i_quality == i_unknow) {//根据活动名取不到有效清晰度，则用maxlength取
            i_quality = mapQualityFromMaxwhToIndex(playInfo.getMaxWH());
        }
        return i_quality;
    }


    /**
     * 根据视频属性中的MaxLength和MaxWidth判断分辨率。主要用于标清、高清、2k、4k判断
     */
    private static int mapQualityFromMaxwhToIndex(int maxwh) {
        // Bounds are inclusive: 1920 gives HD, 1921 gives 2K, and anything above 3840 is unknown.
        // OD is never produced here.
        if (maxwh <= 640) {
            return i_fd;
        } else if (maxwh <= 960) {
            return i_ld;
        } else if (maxwh <= 1280) {
            return i_sd;
        } else if (maxwh <= 1920) {//1920-1080p
            return i_hd;
        } else if (maxwh <= 2560) {
            return i_2k;
        } else if (maxwh <= 3840) {
            return i_4k;
        }
        return i_unknow;
    }

    private static int mapQualityFromAcNameToIndex(String activityName) {
        if (TextUtils.isEmpty(activityName)) {
            return i_unknow;
        }
        // Only these two substrings are recognised, and both map to OD; any other name is unknown.
        if (activityName.contains("S00000001-100000")) {
            return i_od;
        } else if (activityName.contains("S00000001-200000")) {
            return i_od;
        }
        return i_unknow;
    }

    /**
     * Exact, case-sensitive match, so "hd", null or any other string gives -1.
     */
    private static int mapQualityStrToIndex(String quality) {
        if ("FD".equals(quality)) {
            return i_fd;
        } else if ("LD".equals(quality)) {
            return i_ld;
        } else if ("SD".equals(quality)) {
            return i_sd;
        } else if ("HD".equals(quality)) {
            return i_hd;
        } else if ("2K".equals(quality)) {
            return i_2k;
        } else if ("4K".equals(quality)) {
            return i_4k;
        } else if ("OD".equals(quality)) {
            return i_od;
        } else {
            return i_unknow;
        }
    }

}
