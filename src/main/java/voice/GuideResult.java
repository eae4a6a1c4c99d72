/*
 * Mutable holder that voice lookups fill with spoken text, audio bytes and a sound id.
 */
package voice;

public class GuideResult {

    public String text;
    public byte[] audioData;
    public int soundId;

}
