package me.streamingserver.chat;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "me.streamingserver.chat.permission.C2D_MESSAGE";
    }
}
