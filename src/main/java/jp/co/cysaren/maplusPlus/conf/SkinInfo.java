/*
 * Carries a skin's version and minor version, bound by Simple XML from required child elements,
 * with toString joining both into one line.
 */
package jp.co.cysaren.maplusPlus.conf;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * スキンの情報
 */
@Root
public class SkinInfo {
    // スキンのバージョン
    @Element
    public int skinVersion;
    // スキンのマイナーバージョン
    @Element
    public int skinMinorVersion;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("skinVersions:").append(skinVersion);
        sb.append(", skinMinorVersion:").append(skinMinorVersion);
        return sb.toString();
    }
}
