// Stand-in for the Facebook SDK's GameRequestContent (no registry serves it).
package com.facebook.share.model;

/**
 * Keeps only recipients, title, message, object id and action type, while the SDK's class also
 * carries data, filters and suggestions.
 */
public final class GameRequestContent {
    public enum ActionType { SEND, ASKFOR, TURN }

    private final String to, title, message, objectId;
    private final ActionType actionType;

    private GameRequestContent(Builder b) {
        to = b.to;
        title = b.title;
        message = b.message;
        objectId = b.objectId;
        actionType = b.actionType;
    }

    public String getTo() { return to; }

    public String getTitle() { return title; }

    public String getMessage() { return message; }

    public String getObjectId() { return objectId; }

    public ActionType getActionType() { return actionType; }

    public static class Builder {
        private String to, title, message, objectId;
        private ActionType actionType;

        public Builder setTo(String v) { to = v; return this; }

        public Builder setTitle(String v) { title = v; return this; }

        public Builder setMessage(String v) { message = v; return this; }

        public Builder setObjectId(String v) { objectId = v; return this; }

        public Builder setActionType(ActionType v) { actionType = v; return this; }

        public GameRequestContent build() { return new GameRequestContent(this); }
    }
}
