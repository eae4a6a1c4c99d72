/*
 * Drives voice playback: it looks up guide or info entries by id through voiceCtrl, queues their
 * audio on the shared AudioPlayer, starts the player if it is stopped, and returns the spoken
 * texts. Lookups into voiceCtrl hold its monitor. The synchronized methods also hold this
 * controller's lock and call notifyAll before returning. setVoiceId switches voiceCtrl and
 * infoPlayer together and stops at the first non-zero result. terminate resets info state, audio
 * and voiceCtrl in that order.
 */
package voice;

import android.content.Context;
import android.os.Handler;

import app.util.AudioPlayer;
import app.util.CommonUtil;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import jp.co.cysaren.maplusPlus.application.Globals;
import jp.co.cysaren.maplusPlus.maplusvoice.MaplusVoiceCtrl;

import info.InfoPlace;

public class VoiceController {

    public MaplusVoiceCtrl voiceCtrl = null;
    public VoiceInfoManager infoPlayer = null;
    public AudioPlayer audioEngine = null;

    public Globals globals = null;

    /**
     * ctx must be the Globals application object, or the cast throws ClassCastException.
     * audioEngine is a shared instance, and init runs again each time a controller is built.
     */
    public VoiceController(Context ctx, Handler handler) {
        voiceCtrl = new MaplusVoiceCtrl();
        infoPlayer = new VoiceInfoManager(ctx, handler);
        globals = (Globals) ctx;
        audioEngine = AudioPlayer.getInstance();
        audioEngine.init(ctx, handler);
    }

    /**
     *
     *   経路案内再生
     *   @param infoID : ガイドマッチしたデータ
     */
    public synchronized List<String> playGuides( List<Integer> infoID) {

        List<String> result = new ArrayList<String>();
        // One GuideResult is reused for every id, so each lookup overwrites the text read on the
        // previous pass.
        GuideResult gInfo = new GuideResult();
        boolean playInitialSound = true;

        if (CommonUtil.isDemoVersion(globals)) {
            /* デモ版ではID 83以上を含む場合は再生しない */
            for (Integer id: infoID) {
                if (83 <= id) {
                    // notifyAll needs this object's monitor, which the synchronized method already
                    // holds. It also runs on this early return, so waiting threads wake even when
                    // nothing is queued.
                    this.notifyAll();
                    return result;
                }
            }
        } else {
            /* 下記のIDを一つも含まない場合はID 100を追加する */
            for (Integer ng_info:infoID) {
                // Any id from 0 to 9 or 51 to 53 clears the flag. Without break, cases fall
                // through, which does no harm because the assignment is the last statement.
                switch (ng_info) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 51:
                    case 52:
                    case 53:

                        playInitialSound = false;

                }
            }

            if (playInitialSound) {
                // This changes the caller's list, so it must be modifiable. For example, [20, 30]
                // becomes [20, 30, 100] before the loop runs.
                infoID.add(100);
            }
        }


        for (Integer id :infoID) {
            /**  インフォメーション判定  */
            if ( id < 0 || 100 < id)
                continue;

            /* 再生データ取得 */
            int ret = 0;
            synchronized (voiceCtrl) {
                ret = voiceCtrl.getGuideData(id, gInfo);
            }

            // A non-zero result stops all remaining ids, but audio already queued stays queued.
            // The failed id adds no text to the result.
            if(ret != 0)
            {
                Logger2.debug("MAPLUS VOICE","#### guidePlay ID = " + id + "  ERR");
                break;
            }
            else
            {
                Logger2.debug("MAPLUS VOICE","#### guidePlay ID = " + id + "  text = " +gInfo.text);
                /* 再生キューに追加 */
                audioEngine.enqueue(id,  gInfo.audioData,  gInfo.soundId);

            }
            result.add(gInfo.text);
        }

        // The player is started only from STOP. In any other state, this call only adds to the
        // queue.
        if (AudioPlayer.PlayerState.STOP == audioEngine.getState()) {
            audioEngine.play();
        }

        this.notifyAll();

        return result;
    }

    /**
     *　自動案内再生
     *   @param infoID : インフォセットID（案内個別ID） 複数指定可能
     */
    public synchronized List<String> playInfos(List<Integer> infoID) {
        List<String> result = new ArrayList<String>();
        GuideResult ginfo = new GuideResult();

        // Unlike playGuides, a failed lookup here skips just that id, and the loop continues.
        for( Integer id :infoID) {
            int res = 0;
            synchronized (voiceCtrl) {
                res =    voiceCtrl.getInfoData(id, ginfo);

            }

            if( res != 0) {
                continue;
            }
            else
            {
                Logger2.debug("MAPLUS VOICE","#### infoPlay ID = " + id + "  text = " +ginfo.text);
                infoPlayer.recordUsage(id);
                /* 再生キューに追加 */
                audioEngine.enqueue(id + 10000 ,ginfo.audioData, ginfo.soundId);
            }

            result.add(ginfo.text);
        }

        if (AudioPlayer.PlayerState.STOP == audioEngine.getState()) {
            audioEngine.play();
            // The play start time is recorded only when this call is the one that started the
            // player.
            infoPlayer.getState().startPlayTime();
        }
        this.notifyAll();
        return result;
    }

    /**
     *    ボイスファイル存在チェック
     *   　@param infoID : インフォセットID
     *   　@return true = OK  false = NG
     */
    public boolean hasSoundData(int infoID) {
        // This check takes neither this controller's lock nor voiceCtrl's monitor.
        return voiceCtrl.isSoundDataExist(CommonUtil.getSoundPath(infoID));
    }


    /**
     * サウンドデータ存在チェック
     */
    public synchronized boolean checkInfoData(int iID) {
        boolean result = false;
        synchronized (voiceCtrl) {
            result = voiceCtrl.CheckInfoData(iID);
        }
        this.notifyAll();
        return result;
    }

    public void resetAudio() {
        audioEngine.pause();
    }

    /**
     * サウンドを停止する
     */
    public void stopSound() {
        audioEngine.clearQueue();
    }

    /**
     * ボイスIDを設定する
     * @param voiceId ボイスID
     * @return 結果(0=正常)
     */
    public int setVoiceId(int voiceId) {
        // Switches the guide voice first. If that returns non-zero, infoPlayer is left on its old
        // voice and the same code is returned.
        int ret;

        ret = voiceCtrl.setVoiceId(voiceId);

        if (ret != 0) {
            Logger2.error("MapluseVoice", "Fatail : setVoiceId Error!(Guide) voiceId:" + voiceId);
            return ret;
        }

        ret = infoPlayer.refresh(voiceId);

        if (ret != 0) {
            Logger2.error("MapluseVoice","Fatail : setVoiceId Error!(Info) voiceId:" + voiceId);
            return ret;
        }

        // Whether info id 6 has data sets the initialized flag of the new voice state.
        if(infoPlayer.getState() != null){
            boolean has= checkInfoData(6);
            Logger2.debug("checkcharatap", "初回チェック  "+ (has ? "音声あり" : "音声なし"));
            infoPlayer.getState().setInitialized(has);
        }


        return 0;

    }

    public void terminate() {
        // Info state is reset first, then audio is paused and its queue cleared, and voiceCtrl is
        // terminated last.
        infoPlayer.restart();
        resetAudio();
        stopSound();
        voiceCtrl.terminate();
    }


    public int getVoiceId() {
        return voiceCtrl.getVoiceId();
    }

    /**
     * 配布コード: this is the free distribution, so it is fixed to a code that is neither licensed
     * (0, 9500-9999) nor demo (9000-9999) in CommonUtil.isLicensedVersion / isDemoVersion.
     */
    public static final int DISTRIBUTION_CODE = 1;

    public int getDistributionCode() {
        return DISTRIBUTION_CODE;
    }




    public VoiceInfo getVoice(){
        return infoPlayer.getState();
    }


    public List<InfoPlace> getInfoItems(){
        return infoPlayer.getInfoPlaces();
    }

    /**
     * ボイスステータスを取得する
     * @return ボイスステータス
     */
    public Bearing.PlayStatus getStatus() {

        // Any player state other than PLAY, including pause, reports STATUS_STOP.
        Bearing.PlayStatus status = Bearing.PlayStatus.STATUS_STOP;

        if (AudioPlayer.PlayerState.PLAY == audioEngine.getState()) {
            status = Bearing.PlayStatus.STATUS_PLAY;
        }

        return status;
    }
}
