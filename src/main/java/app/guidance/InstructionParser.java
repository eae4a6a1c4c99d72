/*
 * Parses one HTML turn instruction into up to several display texts, a maneuver code and toll,
 * regulation and crossing flags. analyzeSegments drives the work: parseSegments cuts the source
 * into Segment objects, each holding a tagged fragment plus the text just before and after it, and
 * each Segment then classifies itself with classifySegment. A Segment built from the plain text is
 * tried with classifyManeuver and, when it matches, put first. A final loop folds the segment
 * kinds into the parser's fields, which callers read through the getters once analyzeSegments has
 * returned. Segments read the enclosing maneuverCode, so a nonzero code passed to the constructor
 * keeps them from choosing codes of their own.
 */
package app.guidance;

import app.util.CommonUtil;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * htmlInstructionを解析するクラス
 */
public class InstructionParser {
	/**
	 * These are used as regex source, and java.util.regex reads the escapes itself, so tagEnd
	 * matches one character and closeTagStart two; the +1 and -2 offsets in parseSegments depend
	 * on those lengths.
	 */
	public final String tagEnd = "\\u003e";
	public final String closeTagStart = "\\u003c/";
	public final String wordBreak = "\\u003cwbr/\\u003e";
	public final String nbsp = "&nbsp;";
	/**
	 * Starts as the caller's code; analyzeSegments replaces a 0 with the first nonzero segment
	 * code, or with 51 in the roundabout fallback.
	 */
	public int maneuverCode;
	public String sourceText;
	/**
	 * May be null; then no leading maneuver segment is built and no plain-text fallback is added.
	 */
	public String plainText;
	/**
	 * Filled only by analyzeSegments and never cleared, so a second call appends to the earlier
	 * results.
	 */
	public List<String> displayTexts;
	public boolean crossing;
	public boolean regulation;
	public String regulationText;
	public boolean tollRoad;


	public InstructionParser(int maneuverCode, String htmlInstruction,String plainText) {
		this.maneuverCode = maneuverCode;
		this.sourceText  = htmlInstruction;
		this.plainText = plainText;
		this.displayTexts = new ArrayList<String>();
		this.crossing = false;
		this.regulation = false;
		this.tollRoad = false;
		this.regulationText = null;
	}

	/**
	 * One tagged fragment of the instruction; kind stays -1 and segmentCode 0 until a classify
	 * method runs, and before and after are set by parseSegments through setBefore and setAfter.
	 */
	public class  Segment {
		public String text; 				//解析対象文字列
		public String display;			//表示分ごは異なる場合がある
		public int segmentCode;
		public int kind;
		public String before;
		public String after;

		public Segment(String text){
			this.text = text;
			this.display = null;
			this.segmentCode = 0;
			this.kind = -1;
			this.before = null;
			this.after = null;
		}

		/**
		 * Runs an ordered chain of tests in which the first hit sets kind and clears isDetected,
		 * so every later test is skipped; reordering the blocks changes which kind wins. Several
		 * tests read before or after, so those must already be set. Every path that clears
		 * isDetected sets kind, and a segment that hits nothing becomes SIGN_TEXT_KIND or
		 * DEFAULT_KIND, so kind is never -1 afterwards.
		 */
		public void classifySegment(){
			boolean isDetected = true;
			// TOLL_KIND leaves display null, so analyzeSegments only raises tollRoad from it and
			// adds no text.
			if(text.equals( GuideTable.STR_YUURYOUKUKAN ) ){
				kind = GuideTable.TOLL_KIND;
				isDetected = false;
			}
			if(isDetected){
				Pattern p = Pattern.compile( GuideTable.STR_JIKANTAHAYUBIHUGO );
				Matcher m = p.matcher(text);
				if(m.find() ){
					kind = GuideTable.REG_MARK_KIND;
					display = GuideTable.STR_JIKANTAHAYUBIANRI;
					isDetected = false;
				}
			}
			if(isDetected){
				Pattern p = Pattern.compile( GuideTable.STR_SHINNYUHISEIKEN );
				Matcher m = p.matcher(text);
				if(m.find() ){
					kind = GuideTable.REG_TEXT_KIND;	//common
					display = text;
					isDetected = false;
				}
			}
			if(isDetected){
				Pattern r = Pattern.compile( GuideTable.STR_TSUUKOUDOME );
				Matcher n = r.matcher(text);
				if(n.find() ){
					kind = GuideTable.REG_TEXT_KIND;	//common
					display = text;
					isDetected = false;
				}
			}
			if(isDetected){
				// A compass word counts as a roundabout only when after also matches
				// STR_NI_SUSUMU; the roundabout kind, too, leaves display null.
				for(String trText: GuideTable.COMPASS){
					if(text.equals(trText) ){
						Pattern p = Pattern.compile( GuideTable.STR_NI_SUSUMU );
						Matcher m = p.matcher(after);
						if(m.find()){
							kind = GuideTable.ROUNDABOUT_KIND;
							isDetected = false;
							break;
						}
					}
				}
			}

			if(isDetected){
				for (Map.Entry<String, String> lNameValue : GuideTable.turnVoiceMap.entrySet()) {
					//左折はそのまま表示するが、LEFT,DIRECTIONの場合はslightオプションをチェック(左小折れ、左小方向）
					if(lNameValue.getKey().equals(text)){
						// With no caller code, the first slightTurnVoiceMap key found in before
						// refines the turn: left with slight gives 13, left with hard 14, right
						// with slight 16, and any other pairing 17.
						if(maneuverCodeOf( InstructionParser.this ) == 0){
							for (Map.Entry<String, String> splNameValue : GuideTable.slightTurnVoiceMap.entrySet()) {
								Pattern pl = Pattern.compile(splNameValue.getKey());
								Matcher ml = pl.matcher(before);
								if(ml.find()){
									if(lNameValue.getValue().equals(GuideTable.leftStr) && splNameValue.getValue().equals(GuideTable.slightStr) ){
										segmentCode = 13;
									}else if(lNameValue.getValue().equals(GuideTable.leftStr) && splNameValue.getValue().equals(GuideTable.hardStr)){
										segmentCode = 14;
									}else if(lNameValue.getValue().equals(GuideTable.rightStr) && splNameValue.getValue().equals(GuideTable.slightStr)){
										segmentCode = 16;
									}else{
										segmentCode = 17;
									}
									kind = GuideTable.NAME_KIND;
									display = before + text + after;
									isDetected = false;
									break;
								}
							}
							if(isDetected){
								//Leftのみ
								if (GuideTable.leftStr == lNameValue.getValue()) {
									segmentCode = 12;
								}else{
									//Leftがない場合(SlightLeft)
									segmentCode = 15;
								}
								kind = GuideTable.NAME_KIND;
								display = before + text + after;
								isDetected = false;
							}
						}else{
							//maneuverCodeがある場合
							kind = GuideTable.NAME_KIND;	//左方向、左有料方向（方向はのsegmentCodeは処理済み）
							display = before + text + after;
							isDetected = false;
						}
						break; 	//一度照合したらbreakする
					}
				}
			}
			if(isDetected){
				Pattern p = Pattern.compile( GuideTable.okkKousaTenStr );
				Matcher m = p.matcher(text);
				if(m.find() ){
					kind = GuideTable.CROSSING_KIND;
					display = text;
					isDetected = false;
				}
			}
			if(isDetected){
				//後続テキストに出口表記がある場合
				Pattern p = Pattern.compile( GuideTable.STR_NI_TORU );
				Matcher m = p.matcher(after);
				if(m.find() ){
					kind = GuideTable.EXIT_KIND;
					display = text + GuideTable.STR_NI_TORU;
					isDetected = false;
				}
			}
			if(isDetected){
				// Any SlightForwardVoiceMap key found in after is enough; the display then ends in
				// STR_HOUMEN whichever key matched.
				for (Map.Entry<String, String> dName : GuideTable.SlightForwardVoiceMap.entrySet()) {
					Pattern p = Pattern.compile( dName.getKey() );
					Matcher m = p.matcher(after);
					if(m.find() ){
						kind = GuideTable.LONG_DIR_KIND;
						display = text + GuideTable.STR_HOUMEN;
						isDetected = false;
						break;
					}
				}
			}
			if(isDetected){
				Pattern p = Pattern.compile( GuideTable.STR_SUS );
				Matcher m = p.matcher(after);
				if(m.find() ){
					//次の交差点の予告標識
					if(maneuverCodeOf( InstructionParser.this ) == 0){
						segmentCode = 11;
						kind = GuideTable.SIGN_KIND;
						display = text;
						isDetected = false;
					}
				}
			}
			if(isDetected){
				// For each upDownVoiceMap key found in text, each STEP_NAME keyword is looked for
				// in after and then in before, and the first hit stops both loops; a key that
				// matches but finds no keyword leaves isDetected true for the next key and, in the
				// end, the default.
				for (Map.Entry<String, String> upName : GuideTable.upDownVoiceMap.entrySet()) {
					Pattern p = Pattern.compile( upName.getKey() );
					Matcher m = p.matcher(text);
					if(m.find()){
						for(String keyword : GuideTable.STEP_NAME){
							isDetected = matchKeyword(upName, keyword,GuideTable.AFTER);
							if(isDetected){
								isDetected = matchKeyword(upName, keyword,GuideTable.BEFORE);
							}
							if(isDetected == false){
								break;
							}
						}
					}
					if(isDetected == false){
						break;
					}
				}
			}
			if(isDetected){
				Pattern p = Pattern.compile( GuideTable.STR_MOKUTEKITIWA );
				Matcher m = p.matcher(text);
				if(m.find() ){
					kind = GuideTable.SIGN_TEXT_KIND;
					display = text;
				}else{
					kind = GuideTable.DEFAULT_KIND;
					display = text;
				}
			}
		}

		/**
		 * Returns false when the keyword is found and true when it is not, matching isDetected in
		 * classifySegment. Codes come in pairs per keyword, the first for okkUpStr (UP) entries and
		 * the second otherwise; okkKaidanStr, for example, gives 41 or 42. The display text is set
		 * even when a caller code blocks the segment code.
		 */
		public final boolean matchKeyword(Map.Entry<String, String> upName, String keyword,int position){
			boolean isDetected;
			// Any position other than AFTER searches before.
			String segmentText = before;
			if(GuideTable.AFTER == position){
				segmentText = after;
			}
			Pattern r = Pattern.compile( keyword );
			Matcher n = r.matcher(segmentText);
			if(n.find()){
				isDetected = false;
				if(GuideTable.STR_KAIDANNOKAISO == keyword){
					if(GuideTable.okkUpStr == upName.getValue()){
						if(maneuverCodeOf( InstructionParser.this ) == 0){
							segmentCode = 43;
						}
					}else{
						if(maneuverCodeOf( InstructionParser.this ) == 0){
							segmentCode = 44;
						}
					}
					display = GuideTable.STR_KAIDANNOKAISO;
				}else if(GuideTable.okkKaidanStr == keyword){
					if(GuideTable.okkUpStr == upName.getValue()){
						if(maneuverCodeOf( InstructionParser.this ) == 0){
							segmentCode = 41;
						}
					}else{
						if(maneuverCodeOf( InstructionParser.this ) == 0){
							segmentCode = 42;
						}
					}
					display = GuideTable.okkKaidanStr;
				}else if(GuideTable.STR_ERABETA == keyword){
					if(GuideTable.okkUpStr == upName.getValue()){
						if(maneuverCodeOf( InstructionParser.this ) == 0){
							segmentCode = 47;
						}
					}else{
						if(maneuverCodeOf( InstructionParser.this ) == 0){
							segmentCode = 48;
						}
					}
					display = GuideTable.STR_ERABETA;
				}else if(GuideTable.STR_ESUKARETAKETA == keyword){
					if(GuideTable.okkUpStr == upName.getValue()){
						if(maneuverCodeOf( InstructionParser.this ) == 0){
							segmentCode = 45;
						}
					}else{
						if(maneuverCodeOf( InstructionParser.this ) == 0){
							segmentCode = 46;
						}
					}
					display = GuideTable.STR_ESUKARETAKETA;
				}else{
					Logger2.debug("ERROR", "analyze(): illeagal typeStr. :" + keyword);
				}
				// The side decides the wording: a keyword found before gets STR_WO_NOBORU or
				// STR_WO_KUDARU appended, one found after gets STR_UE or STR_SITA in front; e.g.
				// okkKaidanStr found after an UP entry displays STR_UE followed by okkKaidanStr.
				if(GuideTable.BEFORE == position){
					if(GuideTable.okkUpStr == upName.getValue()){
						display += GuideTable.STR_WO_NOBORU;
					}else{
						display += GuideTable.STR_WO_KUDARU;
					}
				}else{
					if(GuideTable.okkUpStr == upName.getValue()){
						display = GuideTable.STR_UE + display;
					}else{
						display = GuideTable.STR_SITA + display;
					}
				}

				kind = GuideTable.MATCHED_KIND;
			}else{
				isDetected = true;	//not find,next keyword
			}
			return isDetected;
		}

		/**
		 * Keeps only the part up to the first AMPERSAND_TRANSLATED ("<") match. An input made only of
		 * separators splits into nothing, which leaves after unchanged.
		 */
		public void setAfter(String in){
			String regEx = GuideTable.AMPERSAND_TRANSLATED;
			String[] s = in.split(regEx);
			if(s.length > 0){
				after = s[0];
			}
		}

		/**
		 * Same trimming as setAfter for the text ahead of the tag; an empty input gives an empty
		 * before rather than null, since splitting an empty string yields one empty piece.
		 */
		public void setBefore(String in){
			String regEx = GuideTable.AMPERSAND_TRANSLATED;
			String[] s = in.split(regEx);
			if(s.length > 0){
				before = s[0];
			}
		}

		/**
		 * Tries four markers in text in fixed order, XLINK_STR, RDXING_STR, WALKWAY_STR and
		 * FOOTWAY_STR; the first found sets kind, sets display to the marker and, only without a
		 * caller code, sets 31, 36, 49 or 50. It reads text alone, so the plain-text segment works
		 * with before and after still null.
		 */
		public boolean classifyManeuver(){
			boolean isContinuing = true;

			//mManeuver指定がない場合、先頭のdisplayTextを調べる
			Pattern r = Pattern.compile( GuideTable.XLINK_STR );
			Matcher n = r.matcher(text);
			if(n.find() ){
				//初期値は車線名
				if( maneuverCodeOf( InstructionParser.this ) == 0 ){
					//直進車線の予告
					segmentCode = 31;
				}
				kind = GuideTable.LANE_KIND;
				display = GuideTable.XLINK_STR;
				isContinuing = false;
			}
			if(isContinuing){
				r = Pattern.compile( GuideTable.RDXING_STR );
				n = r.matcher(text);
				if(n.find() ){
					if( maneuverCodeOf( InstructionParser.this ) == 0 ){
						//進入禁止車線の予告
						segmentCode = 36;
					}
					kind = GuideTable.ZONE_KIND;
					display = GuideTable.RDXING_STR;
					isContinuing = false;
				}
			}
			if(isContinuing){
				r = Pattern.compile( GuideTable.WALKWAY_STR );
				n = r.matcher(text);
				if(n.find() ){
					if( maneuverCodeOf( InstructionParser.this ) == 0 ){
						//進入中央直進車線の予告
						segmentCode = 49;
					}
					kind = GuideTable.MIDDLE_KIND;
					display = GuideTable.WALKWAY_STR;
					isContinuing = false;
				}
			}
			if(isContinuing){
				r = Pattern.compile( GuideTable.FOOTWAY_STR );
				n = r.matcher(text);
				if(n.find() ){
					if( maneuverCodeOf( InstructionParser.this ) == 0 ){
						//進入駐車車線の予告
						segmentCode = 50;
					}
					kind = GuideTable.EXIT_LANE_KIND;
					display = GuideTable.FOOTWAY_STR;
					isContinuing = false;
				}
			}

			//いずれかに一致した場合にtrue
			return !isContinuing;
		}

	}

	//Getter/Setter
	public int getManeuverCode(){
		return maneuverCode;
	}

	public List<String> getDisplayTexts() {
		return displayTexts;
	}

	public String getRegulationText() {
		return regulationText;
	}
	public static int maneuverCodeOf(InstructionParser instruction) {
		return instruction.maneuverCode;
	}

	public boolean isCrossing() {
		return crossing;
	}

	public boolean isRegulation() {
		return regulation;
	}

	public boolean isTollRoad() {
		return tollRoad;
	}

	@Override
	public String toString(){
		String trackingText = "nManeuver:" + Integer.toString( maneuverCode );
		trackingText += ", strIn:" + plainText;
		trackingText += ", isTollRoad:" + Boolean.toString( tollRoad );
		trackingText += ", isReguration:" + Boolean.toString( regulation );
		trackingText += ", strReguration:" + regulationText;
		trackingText += ", isCrossing:" + Boolean.toString( crossing );

		int i = 0;
		for(String displayText : displayTexts){
			trackingText += ", Disp[" + Integer.toString(i) + "]:" + displayText;
			i++;
		}
		return trackingText;
	}

	/**
	 * 解析する(MainLogic)
	 */
	public void analyzeSegments(){
		//primaryTextを抽出する（複数存在可能性)
		List<Segment> segmentList = parseSegments();
		if(segmentList != null && segmentList.size() > 0){
			//変換も同時に行う(Segmentクラス)
			for(Segment segment: segmentList ){
				// Classification runs before the plain-text segment is added, so that segment only
				// ever gets classifyManeuver.
				segment.classifySegment();
			}
		}

		if(plainText!= null){
			//先頭にドライブラインを加える
			Segment segment = new Segment(plainText);
			// Inserted first so that its code, when set, is the one adopted below, since only the
			// first nonzero segmentCode is taken.
			if(segment.classifyManeuver() == true){
				segmentList.add(0,segment);		//先頭に挿入
			}
		}
		// No tagged fragment and no maneuver marker: the whole plain text, unsplit, becomes the
		// only display text.
		if(segmentList.size() == 0){
			if(plainText!= null){
				displayTexts.add( plainText );
			}
		}else{
			String primaryText = null;
			boolean exsistSign = false;
			boolean exsistCircle = false;
			for(Segment segment : segmentList ){

				int kind = segment.kind;
				//classiyしたテキストを属性毎に処理していく
				if(GuideTable.TOLL_KIND == kind){
					tollRoad = true;
				}else if(GuideTable.REG_MARK_KIND == kind || GuideTable.REG_TEXT_KIND == kind){
					regulation = true;
					regulationText = segment.display;
				}else if(GuideTable.CROSSING_KIND == kind){
					crossing = true;
				}
				//普通の.単発名称をチェックする
				if(maneuverCode == 0 && segment.segmentCode != 0){
					//最初に見つかったsegmentCodeを採用する
					maneuverCode = segment.segmentCode;
				}

				// Each name segment overwrites primaryText, so it ends as the display of the last
				// one.
				if(GuideTable.NAME_KIND == kind){
					primaryText = segment.display;		//T字等は後方に優先交差名称がある場合あり
				}
				if(GuideTable.SIGN_TEXT_KIND == kind){
					exsistSign = true;
				}
				if(GuideTable.ROUNDABOUT_KIND == kind){
					exsistCircle = true;
				}
				// Name and regulation displays are held back here: names return only through
				// primaryText below, regulation through regulationText; toll and roundabout
				// segments have a null display and add nothing.
				if( segment.display != null){
					if(GuideTable.REG_MARK_KIND == kind || GuideTable.REG_TEXT_KIND == kind || GuideTable.NAME_KIND == kind){
						//違反、名称処理内で設定済み
					}else{
						displayTexts.add(segment.display);
					}
				}
			}
			// Nothing displayable: fall back to the last name, else to the plain text up to its
			// first separator; e.g. an instruction whose only segment is a roundabout, with no
			// code yet, shows that first piece and gets code 51.
			if(displayTexts.size() == 0){
				if(primaryText != null){
					displayTexts.add(primaryText);
				}else{
					String[] s = (plainText != null) ? plainText.split(GuideTable.AMPERSAND_TRANSLATED) : null;
					if(s != null){
						if(s.length > 0){
							displayTexts.add(s[0]);
						}
					}
					if(exsistCircle == true){
						//ロータリーがある場合(ドライブラインプラス）
						if(maneuverCode == 0){
							maneuverCode = 51;
						}
					}
				}
			}else if(displayTexts.size() == 1){
				// One text plus a sign text puts the name in front, e.g. [Y] becomes [X, Y] for
				// name X and sign text Y.
				if(exsistSign == true){
					if(primaryText != null){
						displayTexts.add(0,primaryText);	//一番目に挿入
					}
				}
			}
		}
	}

	/**
	 * Walks the source left to right: each match yields a Segment whose text lies between the tags
	 * and whose before is everything ahead of the match, then the source is cut past the closing
	 * tag and what follows becomes after. Loops until no match remains; a null source gives an
	 * empty list.
	 */
	public final List<Segment> parseSegments(){
		List<Segment> segmentList = new ArrayList<Segment>();
		if(sourceText != null){
			String source = sourceText;
			String strTarget = new String(source);
			strTarget = CommonUtil.removeRegex(strTarget,wordBreak);	//\\u003cwbr/\\u003eをnull文字に置換
			// Done before matching so that non-breaking spaces reach the segments as plain spaces.
			strTarget = strTarget.replace(nbsp," ");	//nbspをスペースに置き換える

			if(strTarget != null){
				String strBefore = null;
				while(true){
					// The lazy group makes each match stop at the nearest closing tag start.
					Pattern n = Pattern.compile(tagEnd + "(.+?)" + closeTagStart);
					Matcher o = n.matcher(strTarget);
					if(o.find()){
						strBefore = strTarget.substring(0, o.start());
						// E.g. a match ">Main St</" becomes "Main St": +1 drops the tag end and -2
						// drops the two-character close-tag start.
						String strFind = strTarget.substring(o.start() + 1, o.end() - 2);		//前後のタグ文字を除く
						Segment  segment = new Segment(strFind);
						segment.setBefore(strBefore);
						// E.g. with "b> to X" left after the match, skipping one character leaves
						// "> to X", and the tag-end search below cuts that to " to X", which also
						// starts the next pass.
						strTarget = strTarget.substring(o.end() + 1, strTarget.length()); 	//最後以外は"/もカットする

						//check(次のtagEnd)
						Pattern k = Pattern.compile(tagEnd);
						Matcher l = k.matcher(strTarget);
						// If no tag end remains, after stays null, and the next pass finds no
						// match and ends the loop.
						if(l.find()){
							strTarget = strTarget.substring(l.start() + 1, strTarget.length());	//</の次→で始まる
							//進行方向取得
							segment.setAfter(new String(strTarget));
						}
						segmentList.add(segment);
					}else{
						break;
					}
				}
			}
		}
		return segmentList;
	}
}
