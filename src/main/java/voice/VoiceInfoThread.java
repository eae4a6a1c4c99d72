/*
 * Runs a background loop that, every ten seconds, asks VoiceInfoManager for info ids and posts
 * each one to a Handler as a message with what 2002; each pass after the first begins by posting a
 * stop message with what 8001. A skip counter alternating 0 and 1 lets the distance, movement and
 * guide-mode checks enable normal info only on every other pass. The thread starts in the
 * constructor and ends when stop clears the volatile run flag.
 */
package voice;

import android.os.Handler;
import android.os.Message;

import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class VoiceInfoThread implements Runnable {

	public Handler handler;
	public VoiceInfoManager holder;
	public Thread th = null;
	public volatile boolean bRun = true;
	public int mInfoNormalSkipCnt = 0;

	public VoiceInfoThread(Handler ha, VoiceInfo state, VoiceInfoManager holder) {
		handler = ha;
		this.holder = holder;
		// The thread starts before the constructor returns, so run may call holder immediately.
		th = new Thread(this);
		th.start();
	}

	//停止メッセージを投げる
	public final void sendStopMessage() {
		//標準読み上げをストップさせるメッセージ
		Message m = Message.obtain();
		m.what = 8001;
		m.obj = null;

		handler.sendMessage(m);
	}

	//通常案内を投げる
	public void sendInfoMessage(Integer info) {
		//案内情報を送るメッセージ
		Message m = Message.obtain();
		m.what = 2002;
		m.obj = info;

		handler.sendMessage(m);
	}

	/**
	 * スレッドを停止する
	 */
	public void stop() {
		// Only clears the flag; the loop ends after the current sleep of up to ten seconds, since
		// nothing interrupts it.
		bRun = false;
	}

	@Override
	public void run() {

		boolean bIsNotPlayNormalInfo = true;
		List<Integer> infoList = new ArrayList<Integer>();
		boolean first = true;

		while (bRun) {

			try {
				if(first==false){
					sendStopMessage();
				}

				//初回のみ1秒待つ
				if(first==true){
					Thread.sleep(1000);
					first=false;
				}
				int dist = holder.getState().getGpsAltitude();
				boolean isStop = holder.getState().isDistanceReached(10);
				int guideStatus = holder.getState().getRoadKindFromApp();
				Logger2.debug("MAPLUS VOICE", "#### MaplusVoiceInfoThread Run...  dist = " + dist + "  isStop = " + isStop);

				// 通常情報のスキップ制御 -1
				if ((   0 == mInfoNormalSkipCnt
						&& (-1.0 == dist
						||  200 < dist
						||  true == isStop
						||  1     == guideStatus ))
				) {
					// Normal info is allowed only when the skip counter is 0 and the distance is
					// -1 or over 200, isDistanceReached is true, or the guide mode is 1.
					bIsNotPlayNormalInfo = false;
				} else {
					bIsNotPlayNormalInfo = true;
				}
				Logger2.debug("INFO_PLACE", "MaplusVoiceInfoThread.run() ●●●● bIsNotPlayNormalInfo:[" + bIsNotPlayNormalInfo + "] dist:[" + dist + "], mInfoNormalSkipCnt:[" + mInfoNormalSkipCnt + "] ●●●●");

				// すべてのIDを取得
				holder.findMatchingIds(infoList, bIsNotPlayNormalInfo);
				if (0 < infoList.size()) {
					for(Integer objInfo : infoList) {
						sendInfoMessage(objInfo);
					}					
					// 通常情報のスキップ制御 -2
					infoList.clear();
				}
				// 通常情報のスキップ制御 -3
				if (2 <= ++mInfoNormalSkipCnt) {  // 2回に1回
					mInfoNormalSkipCnt = 0;
				}

				//sleep 10 sec
				Thread.sleep(10 * 1000);
			} catch (InterruptedException e) {
				// An interrupt is only printed; the loop keeps running while bRun stays true.
				e.printStackTrace();
			} 
		}//while
	}
}
