/*
 * Holds a Netty channel with a locked flag that writeMessage raises for the duration of its write
 * call and lowers in finally, even when the write throws.
 */
package com.alveza.datashire.sprint7.socket;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * ChannelWrapper
 */
public class ChannelWrapper {
    private Channel channel;
    private boolean locked = false;

    private static Logger logger = Logger.getLogger(ChannelWrapper.class);

    public ChannelWrapper() {
        // Default constructor
    }

    public ChannelWrapper(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Writes only when a channel is set and still open; otherwise the message is dropped silently,
     * and any exception is printed rather than rethrown.
     */
    public void writeMessage(Object msg) {
        try {

            locked = true;

            if (channel != null && channel.isOpen()) {
                channel.write(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            locked = false;
        }

    }

    @Override
    public String toString() {
        return "ChannelWrapper [locked=" + locked + ", channel=" + channel + "]";
    }

}
