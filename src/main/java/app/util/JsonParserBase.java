/*
 * Parses JSON text into a Jackson tree for subclasses. It logs and returns null when Jackson
 * throws an IOException.
 */
package app.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public abstract class JsonParserBase {
	public JsonNode parseJson(String jsonData) {
		ObjectMapper mapper = new ObjectMapper();
		JsonNode root = null;
		try {
			root = mapper.readTree(jsonData);
		} catch (IOException e) {
			Logger2.debug(getClass().getName(), e.getMessage());
		}
		return root;
	}
}
