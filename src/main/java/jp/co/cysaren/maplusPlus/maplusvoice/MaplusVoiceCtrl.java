/*
 * Wraps the native maplusPlus voice library for route-guidance audio. setVoiceId points the native
 * side at voice.dat and info.dat in the skin sound directory. getGuideData and getInfoData then
 * fill a GuideResult with audio bytes, a sound id and UTF-8 text for an ID of the guide or info
 * kind. An ID can have several recorded variants, and two SubCodeMap instances, one per kind,
 * rotate through them from a random start. The constructor runs MvInitialize and terminate runs
 * MvFinalize, so the other calls belong between those two.
 */
package jp.co.cysaren.maplusPlus.maplusvoice;

import voice.GuideResult;

import app.direction.DirectionConditions;
import app.util.CommonUtil;
import app.util.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

//==========================================================================
// マップルボイス制御クラス
//==========================================================================
public class MaplusVoiceCtrl {


    //----------------------------------------------------------------------------------------------
    // Native関数宣言
    //----------------------------------------------------------------------------------------------
    private native int MvInitialize();
    private native int MvFinalize();
    private native int MvSetVoiceFile(int aVoiceId, final char[] aVoiceFile, final char[] aInfoFile);
    private native int MvGetVoiceFileSetting();
    private native int MvGetVoiceData(int nKind, int DataIndex, int nIndex, byte[] Buffer, int Size);
    private native int MvGetVoiceDataCnt(int nKind, int DataIndex);
    private native int MvGetVoiceDataSize(int nKind, int DataIndex);
    private native int MvGetTextDataSize(int nKind, int DataIndex, int nIndex);
    private native int MvGetTextData(int nKind, int DataIndex, int nIndex, byte[] Buffer, int Size);

    // ＪＮＩロードライブラリ
    static {
        // Runs once, when the class is initialized, so the native methods below are bound before
        // any instance exists.
        System.loadLibrary("maplusPlus");    // ＪＮＩ　maplus++用ライブラリ読み込み
    }

    //----------------------------------------------------------------------------------------------------
    // 定数定義
    //----------------------------------------------------------------------------------------------------
    private static final int MV_TYPE_INFO  = 0;
    private static final int MV_TYPE_GUIDE = 1;
    private static final int MV_INFO_ARRAY_SIZE = 5;

    //----------------------------------------------------------------------------------------------------
    // 実装
    //----------------------------------------------------------------------------------------------------

    // 音声ファイルからデータ取得時に、出力するデータをなるべく散らしたいので

    private SubCodeMap mVoiceSubCode = null;
    private SubCodeMap mInfoSubCode = null;

    public MaplusVoiceCtrl()
    {
        //音声とインフォの番号管理
        mVoiceSubCode = new SubCodeMap(1);
        mInfoSubCode = new SubCodeMap(0);

        // Pairs with MvFinalize in terminate().
        MvInitialize();
    }

    //----------------------------------------------------------------------------------------------
	// 音声チェック関数
	//----------------------------------------------------------------------------------------------
    private synchronized boolean CheckVoiceData(int aaKind, int ID)
    {
        // A positive size means the native side holds data for this kind and ID; zero or a
        // negative value both count as absent.
        int Result = MvGetVoiceDataSize(aaKind, ID);

        return (Result > 0);
    }

    //----------------------------------------------------------------------------------------------
    // テキスト取得
    //----------------------------------------------------------------------------------------------
    private String getGuideText(int aaKind, int ID, int aaParam)
    {
        // Two-step read: get the byte length, allocate exactly that, then fill it. A size of 0 or
        // less gives an empty string.
        int size = MvGetTextDataSize(aaKind, ID, aaParam);
        if (size > 0) {
            byte[] text  = new byte[size];
            MvGetTextData(aaKind, ID, aaParam, text, size);
            String textString = null;
            try {
                textString = new String(text, "UTF-8");
                return textString;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

	//----------------------------------------------------------------------------------------------
	// 音声取得関数
	//----------------------------------------------------------------------------------------------

    private synchronized int getVoiceData(int aaKind, int ID, GuideResult result)
    {
        int subCode = -1;
        int ret = -1;

        // The buffer size depends only on kind and ID, without a sub-code, so every variant of an
        // ID gets a buffer of the same size.
        int Size = MvGetVoiceDataSize(aaKind, ID);

        if (Size > 0) {
            // 音声データのサイズ特定
            result.audioData = new byte[Size];
            // ＪＮＩ　音声取得関数に渡すインデックス
            if (MV_TYPE_GUIDE == aaKind) {
                // Each call advances the cursor for this ID. For example, with 3 variants and a
                // start of 2, repeated requests get sub-codes 2, 0, 1, 2 and so on.
                subCode = SubCodeMap.nextSubCodeFrom(mVoiceSubCode, ID);
            } else {
                subCode = SubCodeMap.nextSubCodeFrom(mInfoSubCode, ID);
            }

            // 取得
            result.soundId = MvGetVoiceData(aaKind, ID, subCode, result.audioData, Size);
            // Only a positive sound id counts as success; the text is then fetched with the same
            // sub-code so it matches the audio.
            if (result.soundId > 0) {

                result.text = getGuideText(aaKind, ID, subCode);

                ret = 0;

            } else {
                // 失敗したらnull
                result.audioData = null;
                result.soundId = 0;
            }
        } else {
            // 音声データサイズが0ということは取得できなかった
            ret = -13;
        }

        // Result codes: 0 on success, -1 when the native read failed, -13 when no data size was
        // reported.
        if (ret != 0) {
            // 取得失敗した場合はログも残しておく
            String tolog = String.format(
                    "▶▶▶▶▶ 指定した%s音声データ（ID:%d , subCode:%d）がありません。 ERR = %d！！！！ ◀◀◀◀◀",
                    (MV_TYPE_GUIDE == aaKind) ? "案内" : "インフォ", ID, subCode, ret);
            Logger2.error("MAPLUS VOICE", tolog);

            if (DirectionConditions.isAutoStartEnabled) {
                // 有効時は取得失敗したバッファを参照する
                tolog = String.valueOf(result.audioData);

            }
        }

        return ret;
    }

    //----------------------------------------------------------------------------------------------
	// インフォチェック関数
	//----------------------------------------------------------------------------------------------
    public boolean CheckInfoData(int aID)
    {
        // Checks only the info kind; there is no public check for guide data.
        return CheckVoiceData(MV_TYPE_INFO, aID);
    }

	//----------------------------------------------------------------------------------------------
	// 案内取得関数
	//----------------------------------------------------------------------------------------------
    public int getGuideData(int aID, GuideResult result)
    {
        //---------------------------------
        // 案内データ取得
        //---------------------------------
        return getVoiceData(MV_TYPE_GUIDE, aID, result);
    }

	//----------------------------------------------------------------------------------------------
	// インフォ取得関数
	//----------------------------------------------------------------------------------------------
    public int getInfoData(int aID, GuideResult result)
    {
        //---------------------------------
        // インフォデータ取得
        //---------------------------------
        return getVoiceData(MV_TYPE_INFO, aID, result);
    }

	//----------------------------------------------------------------------------------------------
	// 音声ID取得関数
	//----------------------------------------------------------------------------------------------
    public int getVoiceId()
    {
        // Reports whatever voice setting the native side currently holds.
        return MvGetVoiceFileSetting();
    }

    public boolean isSoundDataExist(String path){
        boolean cond;
        // True when at least one of the three files exists; the non-short-circuit |= runs every
        // check.
        cond = CommonUtil.fileExists(path+"/"+"voice.dat");
        cond |= CommonUtil.fileExists(path+"/"+"info.dat");
        cond |= CommonUtil.fileExists(path+"/"+"cond.dat");
        return cond;
    }

	//----------------------------------------------------------------------------------------------
	// 音声設定関数
	//----------------------------------------------------------------------------------------------
	public int setVoiceId(int aVoiceId)
    {
        int vRet;

        String path;               // パス指定

        path = CommonUtil.getSkinSoundDirPath();

        if(isSoundDataExist(path) == true) {
            // Cleared before loading, because cached counters hold variant counts from the
            // previous file.
            SubCodeMap.reset(mVoiceSubCode);
            SubCodeMap.reset(mInfoSubCode);

            vRet = MvSetVoiceFile(aVoiceId, (path + "/" + "voice.dat").toCharArray(), (path + "/" + "info.dat").toCharArray());
        }else{
            // Same -13 code that getVoiceData returns when data is missing.
            vRet = -13;
        }
		return vRet;
    }

	//----------------------------------------------------------------------------------------------
	// 終了関数
	//----------------------------------------------------------------------------------------------
	public void terminate()
    {
        MvFinalize();
    }

    /**
     * Per-kind table of round-robin counters keyed by ID, with type being the native kind used to
     * ask for variant counts.
     */
    public class SubCodeMap
    {
        public HashMap<Integer, SubCodeCounter> subCodes;
        public int type;

        public SubCodeMap(int type)
        {
            this.type = type;
            subCodes = new HashMap<>();
        }

        public static void reset(SubCodeMap map)
        {
            map.clear();
        }

        public static int nextSubCodeFrom(SubCodeMap map, int id) {
            return map.nextSubCode(id);
        }

        public final void clear()
        {
            subCodes.clear();
        }

        public final int nextSubCode(int id)
        {
            // The first request for an ID asks the native side how many variants exist and creates
            // a counter; later requests reuse it until clear().
            SubCodeCounter cnt = subCodes.get(id);
            if (null == cnt) {
                int count = MvGetVoiceDataCnt(type, id);
                subCodes.put(id, new SubCodeCounter(count));
                cnt = subCodes.get(id);
            }
            return cnt.next();
        }

        public class SubCodeCounter {
            public int count = 0;
            public int cursor = 0;

            public SubCodeCounter(int cnt) {
                count = cnt;
                // The starting cursor comes from CommonUtil.randomInt(0, count), so the first
                // variant played is not fixed.
                cursor = CommonUtil.randomInt(0, count);
            }
            /**
             * Returns the current cursor and then advances it, wrapping to 0 when it reaches
             * count. With count 0 or less, every call after the first returns 0.
             */
            public int next() {
                int assume = cursor;
                cursor++;
                if (cursor >= count) {
                    cursor = 0;
                }
                return assume;
            }
        }
    }

}
