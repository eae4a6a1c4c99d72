/*
 * Holds static lookup data for spoken route guidance: phrase constants, maps from direction words
 * to LEFT, RIGHT, SLIGHT, HARD, UP and DOWN tokens, a table from integer keys to voice id lists,
 * and distance tables. The string maps and arrays are filled when the class loads, but guideTable
 * stays empty until initVoiceTables runs, so guideTable.get before that returns null.
 * getVoiceIdsByDistance turns one of a fixed set of distances into voice ids, and the first value
 * of every distance table row is one of those distances. Nearly all fields are public, static and
 * non-final, so any caller can change them.
 */
package app.guidance;

import app.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuideTable
{
	public static String 	STR_KAIDANNOKAISO = "歩道橋の階段";
	public static String 	STR_ERABETA = "エレベータ";
	public static String 	STR_ESUKARETAKETA = "エスカレーター";
	public static String 	STR_YUURYOUKUKAN = "有料区間";
	public static String 	STR_JIKANTAHAYUBIHUGO = "時間帯や曜日によって";
	public static String 	STR_SHINNYUHISEIKEN = "進入規制:";
	public static String 	STR_TSUUKOUDOME = "通行止め";
	public static String 	STR_SUS = "を進む";
	public static String 	STR_MOKUTEKITIWA = "目的地は";
	public static String 	STR_JIKANTAHAYUBIANRI = "※時間帯規制あり";
	public static String 	STR_NI_TORU = "に入る";
	public static String 	STR_HOUMEN = "方面";
	public static String 	STR_WO_NOBORU = "を上る";
	public static String 	STR_WO_KUDARU = "を下る";
	public static String 	STR_UE = "上り";
	public static String 	STR_SITA = "下り";

	public static String	AMPERSAND_TRANSLATED = "\\u003c";

	/**
	 * idNone through idFourteen are the guideTable keys 0 to 14 that initVoiceTables uses; keys 15
	 * to 51 are written there as plain literals.
	 */
	public static int idNone = 0;
	public static int idOne = 1;
	public static int idTwo = 2;
	public static int idThree = 3;
	public static int idFour = 4;
	public static int idFive = 5;
	public static int idSix = 6;
	public static int idSeven = 7;
	public static int idEight = 8;
	public static int idNine = 9;
	public static int idTen = 10;
	public static int idEleven = 11;
	public static int idTwelve = 12;
	public static int idThirteen = 13;
	public static int idFourteen = 14;
	/**
	 * initVoiceTables puts nothing under 99, so guideTable.get(idUnknown) returns null rather than
	 * a list.
	 */
	public static int idUnknown = 99;
	/**
	 * Shares the value 0 with idNone, so looking it up in guideTable gives noVoice's list.
	 */
	public static int idUnset = 0;

	/**
	 * Equal to idOne, so as a guideTable key it yields turnLeft's list.
	 */
	public static int idDefault = 1;
	public static String 	leftStr = "LEFT";
	public static String 	rightStr = "RIGHT";
	public static String 	slightStr = "SLIGHT";
	public static String 	hardStr = "HARD";
	public static String 	okkKousaTenStr = "（交差点）";
	public static String 	okkUpStr = "UP";
	public static String 	okkDownStr = "DOWN";
	public static String 	okkKaidanStr = "階段";
	
	/**
	 * Eight entries, so any index into it must be in the range 0 to 7.
	 */
	public static String[]		COMPASS = {"北","北東","東","南東","南","南西","西","北西"};
	public static String		STR_NI_SUSUMU = "に進む";

	/**
	 * Six keys collapse into just two values, leftStr and rightStr, so a lookup tells only the
	 * side; a word that is not a key gives null.
	 */
	public static HashMap<String, String> turnVoiceMap = new HashMap<String, String>();
	static {
		turnVoiceMap.put("左", leftStr);
		turnVoiceMap.put("左折", leftStr);
		turnVoiceMap.put("左方向", leftStr);
		turnVoiceMap.put("右", rightStr);
		turnVoiceMap.put("右折", rightStr);
		turnVoiceMap.put("右方向", rightStr);
	}

	/**
	 * Filled at class load like the other maps, so unlike guideTable it needs no init call.
	 */
	public static HashMap<String, String> slightTurnVoiceMap = new HashMap<String, String>();
	static {
		slightTurnVoiceMap.put("斜め", slightStr);
		slightTurnVoiceMap.put("大きく", hardStr);
	}

	/**
	 * Its values are the same slightStr and hardStr objects as in slightTurnVoiceMap, so a result
	 * alone does not show which of the two maps produced it.
	 */
	public static HashMap<String, String> SlightForwardVoiceMap = new HashMap<String, String>();
	static {
		SlightForwardVoiceMap.put("向かう", slightStr);
		SlightForwardVoiceMap.put("方面", hardStr);
	}

	/**
	 * Four keys map onto the two tokens okkUpStr and okkDownStr.
	 */
	public static HashMap<String, String> upDownVoiceMap = new HashMap<String, String>();
	static {
		upDownVoiceMap.put("上る", okkUpStr);
		upDownVoiceMap.put("上り", okkUpStr);
		upDownVoiceMap.put("下る", okkDownStr);
		upDownVoiceMap.put("下り", okkDownStr);
	}

	/**
	 * Static fields are initialized in textual order and the referenced ones come first, so the
	 * array holds their values; later assigning new strings to those public fields does not change
	 * the array.
	 */
	public static String[] STEP_NAME = {STR_KAIDANNOKAISO, okkKaidanStr, STR_ERABETA, STR_ESUKARETAKETA};

	public static String XLINK_STR = "横断歩道を渡る";
	public static String RDXING_STR = "道路を渡る";
	public static String WALKWAY_STR = "敷地内通路を進む";
	public static String FOOTWAY_STR = "歩道を進む";

	/**
	 * Where InstructionParser looks for a keyword: the text after the tag or the text before it.
	 */
	public static int AFTER = 0;
	public static int BEFORE = 1;

	/**
	 * Kinds InstructionParser gives a segment (-1 means not yet classified).
	 */
	public static int TOLL_KIND = 0;
	public static int REG_MARK_KIND = 1;
	public static int REG_TEXT_KIND = 2;
	public static int ROUNDABOUT_KIND = 3;
	public static int NAME_KIND = 4;
	public static int CROSSING_KIND = 5;
	public static int EXIT_KIND = 6;
	public static int LONG_DIR_KIND = 7;
	public static int SIGN_KIND = 8;
	public static int SIGN_TEXT_KIND = 9;
	public static int DEFAULT_KIND = 10;
	public static int MATCHED_KIND = 11;
	public static int LANE_KIND = 12;
	public static int ZONE_KIND = 13;
	public static int MIDDLE_KIND = 14;
	public static int EXIT_LANE_KIND = 15;

	/*************General purpose guide table*************/
	public static HashMap<Integer, List<Integer>> guideTable = new HashMap<Integer, List<Integer>>();
	/**
	 * Each list starts as its own empty ArrayList, but initVoiceTables points several of these
	 * fields at another field's list, after which those fields share one object.
	 */
	public static List<Integer> noVoice = new ArrayList<Integer>();		//guideTable.get(0);
	public static List<Integer> turnLeft = new ArrayList<Integer>();		//guideTable.get(1);
	public static List<Integer> turnRight = new ArrayList<Integer>();	//guideTable.get(2);
	public static List<Integer> goStraight = new ArrayList<Integer>();	//guideTable.get(3);
	/**
	 * goBackStraight through goStairsUpStraight are replaced by goStraight's list in
	 * initVoiceTables, so the ArrayLists created here for them are dropped.
	 */
	public static List<Integer> goBackStraight = new ArrayList<Integer>();
	public static List<Integer> goStopStraight = new ArrayList<Integer>();
	public static List<Integer> goStopBackStraight = new ArrayList<Integer>();
	public static List<Integer> goPassStraight = new ArrayList<Integer>();
	public static List<Integer> goOutStraight = new ArrayList<Integer>();
	public static List<Integer> goInStraight = new ArrayList<Integer>();
	public static List<Integer> goStairsUpStraight = new ArrayList<Integer>();
	public static List<Integer> goStairsDownStraight = new ArrayList<Integer>();
	public static List<Integer> goElevatorStraight = new ArrayList<Integer>();
	public static List<Integer> goEscaleterStraight = new ArrayList<Integer>();
	public static List<Integer> goCourtyardUpStraight = new ArrayList<Integer>();
	public static List<Integer> goCourtyardDownStraight = new ArrayList<Integer>();
	public static List<Integer> goCourtyardStraight = new ArrayList<Integer>();
	public static List<Integer> goTunnelStraight = new ArrayList<Integer>();
	public static List<Integer> goPlatformStraight = new ArrayList<Integer>();
	public static List<Integer> goPlatformForwardStraight = new ArrayList<Integer>();
	public static List<Integer> goPlatformButLeftStraight = new ArrayList<Integer>();
	public static List<Integer> goPlatformButRightStraight = new ArrayList<Integer>();
	public static List<Integer> turnButLeft = new ArrayList<Integer>();
	public static List<Integer> turnButRight = new ArrayList<Integer>();
	public static List<Integer> goSideWalkStraight = new ArrayList<Integer>();
	public static List<Integer> goSideWalkForwardStraight = new ArrayList<Integer>();
	public static List<Integer> goUpRampStraight = new ArrayList<Integer>();
	public static List<Integer> goDownRampStraight = new ArrayList<Integer>();
	public static List<Integer> goPedestrianStraight = new ArrayList<Integer>();
	public static List<Integer> goPedestrianOpenRoadStraight = new ArrayList<Integer>();
	public static List<Integer> turnIntersectionLeft = new ArrayList<Integer>();
	public static List<Integer> turnIntersectionRight = new ArrayList<Integer>();
	public static List<Integer> goIntersectionStraight = new ArrayList<Integer>();
	public static List<Integer> turnIntersectionButLeft = new ArrayList<Integer>();
	public static List<Integer> turnIntersectionButRight = new ArrayList<Integer>();
	public static List<Integer> turnIntersectionUp = new ArrayList<Integer>();
	public static List<Integer> turnIntersectionDown = new ArrayList<Integer>();
	public static List<Integer> turnGoRoundLeft = new ArrayList<Integer>();
	public static List<Integer> turnGoRoundRight = new ArrayList<Integer>();
	public static List<Integer> turnGoRoundForward = new ArrayList<Integer>();
	public static List<Integer> turnLeftStartTimePeriod = new ArrayList<Integer>();
	public static List<Integer> turnLeftEndTimePeriod = new ArrayList<Integer>();
	public static List<Integer> turnLeftAfterTrafficJam = new ArrayList<Integer>();
	public static List<Integer> turnRightAfterTrafficJam = new ArrayList<Integer>();
	public static List<Integer> turnAfterBreakingOut = new ArrayList<Integer>();
	public static List<Integer> turnAfterTrafficJam = new ArrayList<Integer>();
	public static List<Integer> turnAfterTrafficJamButNonStop = new ArrayList<Integer>();
	public static List<Integer> turnLeftAfterTrafficHeavy = new ArrayList<Integer>();
	public static List<Integer> slantedRoadLeft_FarField = new ArrayList<Integer>();
	public static List<Integer> slantedRoadLeft_MiddleField = new ArrayList<Integer>();
	public static List<Integer> slantedRoadLeft_NearField = new ArrayList<Integer>();
	public static List<Integer> slantedRoadRight_FarField = new ArrayList<Integer>();

	// Fills the voice id lists and registers each of them in guideTable under its key
	public static void initVoiceTables(){
		// Expects a single call: every call appends to the lists, so a second call would give
		// turnLeft 1, 0, 1, 0. The numbers added are voice ids, not guideTable keys, and each list
		// keeps them in the order added.
		turnLeft.add(1);	turnLeft.add(0);
		// After these assignments guideTable keys 3 through 10 all hold the same list of 7 and 12,
		// so adding an id to any one of these fields changes all eight entries.
		turnRight.add(5);	goStraight.add(7); goStraight.add(12);	goBackStraight = goStraight;	
		goStopStraight = goStraight;goStopBackStraight = goStraight;goPassStraight = goStraight;goOutStraight = goStraight; 
		// The 30 added here is a voice id; it has no tie to guideTable key 30.
		goInStraight = goStraight;	goStairsUpStraight = goStraight;	goStairsDownStraight.add(30);	goElevatorStraight.add(36);
		goEscaleterStraight.add(38);
		goCourtyardUpStraight.add(40);goCourtyardDownStraight.add(35);	goCourtyardStraight.add(37);goTunnelStraight.add(39);
		goPlatformStraight.add(82);
		goPlatformForwardStraight.add(31); goPlatformForwardStraight.add(36);goPlatformButLeftStraight.add(31); 
		// goPlatformButRightStraight now shares goPlatformForwardStraight's list of 31 and 36, and
		// turnButLeft shares goPlatformButLeftStraight's list of 31 and 35.
		goPlatformButLeftStraight.add(35);	goPlatformButRightStraight = goPlatformForwardStraight;	turnButLeft = goPlatformButLeftStraight;
		// goSideWalkStraight now shares turnButRight's list of 32, so keys 23 and 24 return the
		// same object.
		turnButRight.add(32);	goSideWalkStraight = turnButRight; 	goDownRampStraight.add(67); 	goDownRampStraight.add(30);
		goPedestrianStraight.add(68); goPedestrianStraight.add(30);
		turnIntersectionRight.add(87);	turnIntersectionRight.add(96);	goIntersectionStraight.add(87);
		goIntersectionStraight.add(96); turnIntersectionButLeft.add(87);turnIntersectionButLeft.add(96); 	turnIntersectionButRight.add(87); 
		turnIntersectionButRight.add(96);
		turnIntersectionUp.add(87);turnIntersectionUp.add(96);		turnIntersectionDown.add(88);turnIntersectionDown.add(96);
		turnGoRoundLeft.add(88);		turnGoRoundLeft.add(96);
		turnGoRoundRight.add(88);turnGoRoundRight.add(96);turnGoRoundForward.add(88);turnGoRoundForward.add(96);
		turnLeftStartTimePeriod.add(88);		turnLeftStartTimePeriod.add(96);
		turnLeftEndTimePeriod.add(83);turnLeftEndTimePeriod.add(94);turnLeftAfterTrafficJam.add(83);turnLeftAfterTrafficJam.add(95);
		turnRightAfterTrafficJam.add(83);	turnRightAfterTrafficJam.add(94);	turnAfterBreakingOut.add(83);	turnAfterBreakingOut.add(95);
		turnAfterTrafficJam.add(86);	turnAfterTrafficJam.add(94);	turnAfterTrafficJamButNonStop.add(86);	turnAfterTrafficJamButNonStop.add(95);
		turnLeftAfterTrafficHeavy.add(85);	turnLeftAfterTrafficHeavy.add(94);	slantedRoadLeft_FarField.add(85);
		slantedRoadLeft_FarField.add(95);
		slantedRoadLeft_MiddleField.add(89);	slantedRoadLeft_MiddleField.add(97);
		slantedRoadLeft_NearField.add(84);	slantedRoadLeft_NearField.add(97);
		
		
		// The puts come after every reassignment because put stores the object the field refers to
		// at that moment; an earlier put would keep the dropped empty list. Keys 0 to 51 are all
		// filled; lists that get no ids, such as noVoice, yield an empty list rather than null.
		guideTable.put(idNone, noVoice);
		guideTable.put(idOne, turnLeft);
		guideTable.put(idTwo, turnRight);
		guideTable.put(idThree, goStraight);
		guideTable.put(idFour, goBackStraight);
		guideTable.put(idFive, goStopStraight);
		guideTable.put(idSix, goStopBackStraight);
		guideTable.put(idSeven, goPassStraight);
		guideTable.put(idEight, goOutStraight);
		guideTable.put(idNine, goInStraight);
		guideTable.put(idTen, goStairsUpStraight);
		guideTable.put(idEleven, goStairsDownStraight);
		guideTable.put(idTwelve, goElevatorStraight);
		guideTable.put(idThirteen, goEscaleterStraight);
		guideTable.put(idFourteen, goCourtyardUpStraight);
		// From here keys are literal ints that continue the run from idFourteen without gaps up to
		// 51.
		guideTable.put(15, goCourtyardDownStraight);
		guideTable.put(16, goCourtyardStraight);
		guideTable.put(17, goTunnelStraight);
		guideTable.put(18, goPlatformStraight);
		guideTable.put(19, goPlatformForwardStraight);
		guideTable.put(20,	goPlatformButLeftStraight);
		guideTable.put(21, goPlatformButRightStraight);
		guideTable.put(22, turnButLeft);
		guideTable.put(23, turnButRight);
		guideTable.put(24,	goSideWalkStraight);
		guideTable.put(25,	goSideWalkForwardStraight);
		guideTable.put(26,	goUpRampStraight);
		guideTable.put(27,	goDownRampStraight);
		guideTable.put(28,	goPedestrianStraight);
		guideTable.put(29,	goPedestrianOpenRoadStraight);
		guideTable.put(30,	turnIntersectionLeft);
		guideTable.put(31,	turnIntersectionRight);
		guideTable.put(32,	goIntersectionStraight);
		guideTable.put(33,	turnIntersectionButLeft);
		guideTable.put(34,	turnIntersectionButRight);
		guideTable.put(35,	turnIntersectionUp);
		guideTable.put(36,	turnIntersectionDown);
		guideTable.put(37,	turnGoRoundLeft);
		guideTable.put(38,	turnGoRoundRight);
		guideTable.put(39,	turnGoRoundForward);
		guideTable.put(40,	turnLeftStartTimePeriod);
		guideTable.put(41,	turnLeftEndTimePeriod);
		guideTable.put(42,	turnLeftAfterTrafficJam);
		guideTable.put(43,	turnRightAfterTrafficJam);
		guideTable.put(44,	turnAfterBreakingOut);
		guideTable.put(45,	turnAfterTrafficJam);
		guideTable.put(46,	turnAfterTrafficJamButNonStop);
		guideTable.put(47,	turnLeftAfterTrafficHeavy);
		guideTable.put(48,	slantedRoadLeft_FarField);
		guideTable.put(49,	slantedRoadLeft_MiddleField);
		guideTable.put(50,	slantedRoadLeft_NearField);
		guideTable.put(51,	slantedRoadRight_FarField);
	}
	
	// Voice ids that announce the given distance
	public static List<Integer> getVoiceIdsByDistance(double d_Dist){
		// A new list is built on every call, so the caller may change the result without touching
		// shared state.
		List<Integer> idVoiceArray 	= new ArrayList<Integer>();
			// Each branch compares with ==, so only exact values match; for example 1000.0 gives
			// 19, while 999.9 or 1001.0 matches no branch.
			if(6000.0 == d_Dist){
				// 6000.0 is the only distance that yields two ids, 55 then 14, in that order.
				idVoiceArray.add(55);
				idVoiceArray.add(14);
			} else if(5000.0 == d_Dist){
				idVoiceArray.add(15);			
			} else if(4500.0 == d_Dist){
				idVoiceArray.add(60);			
			} else if(4000.0 == d_Dist){
				idVoiceArray.add(16);			
			} else if(3500.0 == d_Dist){
				idVoiceArray.add(61);			
			} else if(3000.0 == d_Dist){
				idVoiceArray.add(17);			
			} else if(2500.0 == d_Dist){
				idVoiceArray.add(62);			
			} else if(2000.0 == d_Dist){
				idVoiceArray.add(18);			
			} else if(1500.0 == d_Dist){
				idVoiceArray.add(63);			
			} else if(1000.0 == d_Dist){
				idVoiceArray.add(19);			
			} else if(900.0 == d_Dist){
				idVoiceArray.add(20);			
			} else if(800.0 == d_Dist){
				idVoiceArray.add(21);			
			} else if(700.0 == d_Dist){
				idVoiceArray.add(22);			
			} else if(600.0 == d_Dist){
				idVoiceArray.add(23);			
			} else if(500.0 == d_Dist){
				idVoiceArray.add(24);			
			} else if(400.0 == d_Dist){
				idVoiceArray.add(25);			
			} else if(300.0 == d_Dist){
				idVoiceArray.add(26);			
			} else if(200.0 == d_Dist){
				idVoiceArray.add(27);			
			} else if(100.0 == d_Dist){
				idVoiceArray.add(28);			
			} else if(20.0 == d_Dist){
				idVoiceArray.add(10);			
			} else{
				// An unmatched distance is only logged at debug level; the method still returns
				// the empty list, never null.
				Logger2.debug("ERROR", "getDistVoiceArrByDist() illeagal dDist:"+Double.toString(d_Dist));			
			}
		
		return idVoiceArray;
		
	}
	
	// Distance thresholds, largest distance first
	public static final double[][] distanceTableShort = new double[][]
	 {
			{6000.0, 6050.0, Double.MAX_VALUE},
			{5000.0, 5050.0, 5150.0},
			{3000.0, 3050.0, 3150.0},
			{1000.0, 1050.0, 1150.0},
			{600.0, 620.0, 660.0},
			{200.0, 220.0, 260.0},
			{20.0, 40.0, 80.0}
	 };
	
	/**
	 * In both tables each row holds three values in ascending order, and rows run from 6000 down
	 * to 20; the first row ends in Double.MAX_VALUE so it has no upper bound. Every first value,
	 * such as 700.0 here, is a distance getVoiceIdsByDistance accepts.
	 */
	public static final double[][] distanceTableLong = new double[][]{
		{6000.0, 6050.0, Double.MAX_VALUE},
		{5000.0, 5050.0, 5150.0},
		{4000.0, 4050.0, 4150.0},
		{3000.0, 3050.0, 3150.0},
		{2000.0, 2050.0, 2150.0},
		{1000.0, 1050.0, 1150.0},
		{900.0, 920.0, 960.0},
		{800.0, 820.0, 860.0},
		{700.0, 720.0, 760.0},
		{600.0, 620.0, 660.0},
		{500.0, 520.0, 560.0},
		{400.0, 420.0, 460.0},
		{300.0, 320.0, 360.0},
		{200.0, 220.0, 260.0},
		{100.0, 120.0, 160.0},
		{20.0, 20.0, 60.0}
	}; 
}
