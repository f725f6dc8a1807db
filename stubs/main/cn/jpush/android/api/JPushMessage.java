/*
 * Stand-in for the push vendor's result of an alias or tag request (part of the push service's
 * Android client, not rebuilt), matched to its request by sequence.
 */
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
    private final int sequence;
    private final Set<String> tags;
    private final String alias;
    private final boolean tagCheckStateResult;
    private final int errorCode;

    public JPushMessage(int sequence, Set<String> tags, String alias, boolean tagCheckStateResult, int errorCode) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.tags = tags;
        this.alias = alias;
        this.tagCheckStateResult = tagCheckStateResult;
    }

    public int getSequence() { return sequence; }
    public Set<String> getTags() { return tags; }
    public boolean getTagCheckStateResult() { return tagCheckStateResult; }
    /** 0 when the request succeeded, else the error code (6006: a tag is over 40 bytes). */
    public int getErrorCode() { return errorCode; }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", tags=" + tags + ", alias=" + alias + ", checkTag=" + tagCheckStateResult + ", errorCode=" + errorCode + "}";
    }
}
