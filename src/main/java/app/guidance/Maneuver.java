/*
 * Holds one guidance point of a route: its position, distance, type and key, plus the texts and
 * flags shown for it. The main constructor clears every field with resetFields, stores the inputs,
 * derives plainText from the HTML, picks a starting code with getManeuverId, runs an
 * InstructionParser on the HTML and plain text, then copies the parser's results in with
 * applyInstruction. The second constructor skips parsing and shows the given instruction and plain
 * text with the given code. The remaining methods read and set fields or look up the distance text
 * and the icon name.
 */
package app.guidance;

import android.text.Html;

import com.google.android.gms.maps.model.LatLng;

import app.direction.DirectionConditions;
import app.util.CommonUtil;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 案内単位クラス（曲がるポイント単位に対応する内部表現）
 */
public class Maneuver {
	public int stepNumber;		//Directionでの案内インデックス
	public int index;			//Maneuverテーブルでのインデックス
	public String instruction;
	public int type;			//Systemでの種類
	public boolean exit;
	public String maneuverKey;
	/**
	 * 0 means no code yet; only applyInstruction fills a 0 from the parser's result.
	 */
	public int beforeManeuver;	//解析結果のmaneuverCode
	public String html;
	public String plainText;
	public LatLng location;
	public int distance;
	public int level;
	/**
	 * Holds at most two parsed texts; getDisplayText reads it by position.
	 */
	public List<String> displayTexts;
	public boolean crossing;
	public boolean regulation;
	public String regulationText;
	public boolean tollRoad;
	public boolean flagged;
	public boolean active;
	public StepVoice callback;

	/**
	 * 指定された情報でManeuverクラスを構築する
	 * @param stepNumber step数(外部推奨)
	 * @param index index数(外部推奨)
	 * @param type
	 * @param maneuverKey
	 * @param html
	 * @param location
     * @param distance
	 * @param level
     */
	public Maneuver(int stepNumber,int index,int type,String maneuverKey,String html,LatLng location,int distance,int level ) {
		// Must run first: it creates the empty list applyInstruction appends to and zeroes
		// beforeManeuver, which getManeuverId returns for types 1 to 3.
		resetFields();

		setStepNumber(stepNumber);
		this.index = index;
		this.instruction = null;
		this.type = type;
		this.html = html;
		if(this.html != null){
			setPlainText(Html.fromHtml(html).toString());
		}
		this.location = location;
		this.distance = distance;
		setManeuverKey(maneuverKey);
		setLevel(level);

		// For types 1 to 3 this yields the 0 set by resetFields, leaving the choice to the parser;
		// type 4 takes the code mapped from maneuverKey.
		beforeManeuver = getManeuverId();
		InstructionParser parser = new InstructionParser(beforeManeuver,this.html,plainText);
		parser.analyzeSegments();
		if(DirectionConditions.isTrackingOn){
			Logger2.debug("INFO",Integer.toString(index) + ": befor Maneuver:"+ Integer.toString(beforeManeuver) + ", " + parser.toString() );
		}
		applyInstruction(parser);
	}

	public final void resetFields(){
		setStepNumber(-1);
		setIndex(-1);
		setInstruction( null );
		setType(-1);
		setManeuverKey( null );
		setBeforeManeuver( 0 );
		setHtml( null );
		setPlainText( null );
		setLocation( null );
		setDistance( 0 );
		setLevel(0);
		setDisplayTexts( new ArrayList<String>() );
		setCrossing( false );
		setTollRoad( false );
		setRegulation( false );
		setRegulationText( null );
		setActive(false);
		setFlagged(false);
		setCallback(null);
	}

	/**
	 * Builds a point without parsing: displayTexts becomes [instruction, plainText], the given
	 * code is kept, and stepNumber and maneuverKey keep their reset values.
	 */
	public Maneuver(String instruction,int type,int beforeManuever,String html,LatLng location,int distance,int level){
		resetFields();

		this.index = 0;	//test
		this.instruction = instruction;
		this.type = type;
		this.html = html;
		setPlainText(Html.fromHtml(html).toString());
		this.location = location;
		this.distance = distance;
		setLevel(level);	//test
		getDisplayTexts().add(getInstruction());
		getDisplayTexts().add(getPlainText());
		beforeManeuver = beforeManuever;
	}

	/**
	 * A code already present beats the parser's, and regulation is copied only together with its
	 * text.
	 */
	public final void applyInstruction(InstructionParser parser) {
		//maneuverIdの設定（無ければ補足）
		if( getBeforeManeuver() == 0){
			setBeforeManeuver( parser.getManeuverCode() );
		}

		//案内分の表示テキスト抽出
		if( parser.isRegulation() == true){
			if( parser.getRegulationText() != null ){
				setRegulation( parser.isRegulation() );
				setRegulationText( new String(parser.getRegulationText()) );
			}
		}
		if(parser.getDisplayTexts().size() > 0){
			for(String displayText: parser.getDisplayTexts() ){
				getDisplayTexts().add( new String(displayText) );
				// Copying stops at two texts, e.g. parser texts [A, B, C] give [A, B].
				if( 2 <= getDisplayTexts().size() ){
					break;	//MAXテキストチェック
				}
			}

			// Reached only when the parser gave at least one text; e.g. [A] with regulation text R
			// becomes [A, R].
			if(getDisplayTexts().size() < 2){
				if( isRegulation() == true ){
					if( getRegulationText() != null ){
						getDisplayTexts().add( getRegulationText() );
					}
				}
			}
		}
		setCrossing( parser.isCrossing() );
		setTollRoad( parser.isTollRoad() );
	}

	//Callbackのセット
	public void setCallback(StepVoice callbackStepVoice){
		callback = callbackStepVoice;
	}

	//htmlのセット
	public void setHtml(String text){
		html = text;
	}


	public void setLocation(LatLng location) {
		this.location = location;
	}

	public void setStepNumber(int stepNumber) {
		this.stepNumber = stepNumber;
	}

	public void setBeforeManeuver(int beforeManeuver) {
		this.beforeManeuver = beforeManeuver;
	}

	public void setRegulation(boolean regulation) {
		this.regulation = regulation;
	}

	public void setType(int type){
		this.type = type;
	}

	public void setIndex(int index){
		this.index = index;
	}

	public void setInstruction(String instruction){
		this.instruction = instruction;
	}

	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}

	public void setDisplayTexts(List<String> displayTexts) {
		this.displayTexts = displayTexts;
	}

	public void setManeuverKey(String maneuverKey){
		this.maneuverKey = maneuverKey;
	}

	public void setRegulationText(String regulationTest) {
		this.regulationText = regulationTest;
	}

	public void setTollRoad(boolean tollRoad) {
		this.tollRoad = tollRoad;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	//表示テキストを1始まりのインデックスで取得する
	public String getDisplayText(int displayIndex){
		String displayText = null;
		// An index above the count gives null, e.g. 3 with two texts.
		if( displayIndex <= getDisplayTexts().size() ){
			displayText = getDisplayTexts().get( displayIndex-1 );
		}
		return	displayText;
	}

	//IndexのManeuverの距離を取得
	public String getDistanceText(){
		return CommonUtil.formatDistance( distance );
	}

	public StepVoice getCallback(){
		return callback;
	}

	public String getHtml(){
		return html;
	}

	public LatLng getLocation(){
		return location;
	}

	public int getBeforeManeuver() {
		return beforeManeuver;
	}

	/**
	 * Types 1 to 3 return the stored code, type 4 maps maneuverKey through directionNameToCode,
	 * and any other type gives 0; an exception from the lookup or its unboxing is logged and
	 * leaves 0.
	 */
	public int getManeuverId(){
		int maneuverID = 0;
		//案内タイプ毎にManeuver(交差点名)を取得
		if(type == 1 ||
				type == 2 ||
				type == 3){
			maneuverID = getBeforeManeuver();
		}else if(type == 4){
			try{
				maneuverID = DirectionConditions.directionNameToCode.get(maneuverKey);
			}catch(Exception e){
				Logger2.debug("ERROR","getManeuverId: illeagal strManeuver: " + maneuverKey);
			}
		}
		return maneuverID;
	}

	public int getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	public String getInstruction() {
		return instruction;
	}

	public String getPlainText() {
		return plainText;
	}

	public List<String> getDisplayTexts() {
		return displayTexts;
	}

	public String getRegulationText() {
		return regulationText;
	}

	public String getManeuverName() {
		// Keyed by the final code, so it reflects any code filled in from the parser.
		return DirectionConditions.iconFileByCode.get(getBeforeManeuver());
	}

	public int getDistance() {
		return distance;
	}

	public boolean isExit() {
		return exit;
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
		String trackingText = Integer.toString(index) +
				": befor Maneuver:" + Integer.toString( beforeManeuver ) +
				", isTollRoad:" + Boolean.toString( isTollRoad() );
		int i = 0;
		for(String displayText: displayTexts){
			trackingText += ", Disp[" + Integer.toString(i) + "]:" + displayText;
			i++;
		}
		return trackingText;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public boolean isActive() {
		return active;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}

	public void setCrossing(boolean crossing) {
		this.crossing = crossing;
	}
}
