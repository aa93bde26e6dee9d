/*
 * Builds the pipeline for each client channel: incoming bytes are split into lines, decoded as
 * UTF-8 strings and passed to a ClientMessageHandler, while outgoing strings are encoded as UTF-8.
 * Every handler it creates gets the same client and tcp flag.
 */
package com.orange.tv.client.nio;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.Delimiters;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.jboss.netty.util.CharsetUtil;

/***
 * 客户端的管道，与TVNioServer的管道对应
 * 
 */
public class ClientMessageInitializer implements ChannelPipelineFactory {
    private TVNioClient client;
    private boolean tcp;

    public ClientMessageInitializer(TVNioClient client, boolean tcp) {
        this.client = client;
        this.tcp = tcp;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = Channels.pipeline();
        // Frames are split on \n or \r\n with the delimiter stripped, so the handler sees bare
        // lines; a line longer than 2048 bytes fails decoding.
        pipeline.addLast("frameDecoder", new DelimiterBasedFrameDecoder(2048, Delimiters.lineDelimiter()));
        pipeline.addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
        pipeline.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));
        // A new handler is created per pipeline, since each channel needs its own.
        pipeline.addLast("handler", new ClientMessageHandler(client, tcp));
        return pipeline;
    }
}
