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

    public JPushMessage(int sequence, Set<String> tags, String alias, boolean tagCheckStateResult) {
        this.sequence = sequence;
        this.tags = tags;
        this.alias = alias;
        this.tagCheckStateResult = tagCheckStateResult;
    }

    public int getSequence() { return sequence; }
    public Set<String> getTags() { return tags; }
    public boolean getTagCheckStateResult() { return tagCheckStateResult; }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", tags=" + tags + ", alias=" + alias + ", checkTag=" + tagCheckStateResult + "}";
    }
}
