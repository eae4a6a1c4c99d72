/*
 * Turns API JSON responses into a shared header plus either a map of data fields or a list of
 * topic strings. Both parse methods go through parseJson from JsonParserBase and then parseHeader,
 * and they read the body only when header.result is 0. Malformed JSON leaves every field
 * untouched. One instance keeps its header and topics across calls, so a second parse overwrites
 * the header but appends to topics.
 */
package app.util;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * API応答情報の取り出し保持
 *
 */
public class ApiResponseParser extends JsonParserBase {

    public final ApiHeader header;
    public String apiName;

    /**
     * Null until a successful parse. Each successful parseDataList or parseTopics replaces it with
     * a new map.
     */
    public HashMap<String, String> dataList;
    public final List<String> topics;

    /**
     * APIヘッダー情報保持クラス
     *
     */
    public static class ApiHeader {
        public int apiId;
        public int result;
        public String errorStr;
        public int update;
    }

    public ApiResponseParser() {
        header = new ApiHeader();
        apiName = null;
        dataList = null;
        topics = new ArrayList<String>();
    }


    public List<String> getTopics() {
        return topics;
    }

    public HashMap<String, String> getDataList() {
        return dataList;
    }

    public ApiHeader getHeader() {
        return header;
    }

    public void parseDataList(String jsonData) {
        JsonNode root = parseJson(jsonData);
        if (root != null) {
            parseHeader(root);
            // Only result 0 reads the body. Any other result leaves dataList and topics as they
            // were.
            if( header.result == 0) {
                dataList = new HashMap<String,String>();
                JsonNode dataDirec = root.get("data");
                root = dataDirec.get("data_list");
                Iterator<String> iterator = root.fieldNames();
                while( iterator.hasNext()) {
                    String attrName = iterator.next();
                    // Values are stored as JSON text, so a string field keeps its quotes. For
                    // {"a":"x","b":5}, a maps to "x" including the quotes and b maps to 5.
                    String attrVal = root.path(attrName).toString();
                    dataList.put(attrName, attrVal);
                }
            }
        }
    }

    public void parseTopics(String jsonData) {
        JsonNode root = parseJson(jsonData);
        if (root != null) {
            parseHeader(root);
            if( header.result == 0) {
                // dataList is reset to an empty map here even though topics is what this method
                // fills.
                dataList = new HashMap<String,String>();
                JsonNode dataDirec = root.get("data");
                root = dataDirec.get("topic_list");
                int count = root.size();
                // An empty topic_list returns early, so no topic is appended.
                if( 0 == count ) {
                    return;
                }
                int cursor = 0;
                while(count > cursor) {
                    // Each array element is read as an object with a topic field, and its text is
                    // appended in array order.
                    String topicVal = root.get(cursor).get("topic").asText();
                    topics.add(topicVal);
                    ++cursor;
                }
            }
        }
    }

    public void parseHeader(JsonNode root) {
        JsonNode headerPart = root.get("header");
        // path returns a missing node rather than null, so an absent field reads as 0 or as an
        // empty string instead of throwing.
        header.apiId = headerPart.path("api_id").asInt();
        header.result = headerPart.path("result").asInt();
        header.update = headerPart.path("update").asInt();
        header.errorStr = headerPart.path("error_str").asText();
    }
}
