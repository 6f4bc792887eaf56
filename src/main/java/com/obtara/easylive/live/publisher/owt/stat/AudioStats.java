/*
 * Serializable holder of per-stream audio statistics in public snake_case fields: received byte
 * and packet counts, loss, jitter and jitter-buffer figures, concealment and decoding-path
 * counters, and rate values. It has no behaviour beyond the constructor's starting values, and
 * AudioStatResult groups instances into a list.
 */
package com.obtara.easylive.live.publisher.owt.stat;

import java.io.Serializable;

public class AudioStats implements Serializable {
    public long bytes_rcvd;
    public long concealed_samples;
    public long concealment_events;
    public String codec_name;
    public int codec_payload_type;
    /**
     * Units follow the suffixes: _ms fields are milliseconds held as long, while
     * jitter_buffer_delay_seconds below is seconds held as double.
     */
    public long jitter_buffer_ms;
    public long packets_lost;
    /**
     * A float fraction rather than a count, unlike packets_lost above.
     */
    public float fraction_lost;
    public long ext_seqnum;
    public long jitter_ms;
    public long packets_rcvd;
    public long audio_level;
    public double total_output_energy;
    public long total_samples_received;
    public int streamid;
    public long remote_ssrc;
    public double total_output_duration;
    public double jitter_buffer_delay_seconds;
    public long jitter_buffer_preferred_ms;
    public long delay_estimate_ms;
    public float expand_rate;
    public float speech_expand_rate;
    public float secondary_decoded_rate;
    public float secondary_discarded_rate;
    public float accelerate_rate;
    public float preemptive_expand_rate;

    public long decoding_calls_to_silence_generator;
    public long decoding_calls_to_neteq;
    public long decoding_normal;
    public long decoding_plc;
    public long decoding_cng;
    public long decoding_plc_cng;
    public long decoding_muted_output;
    public long capture_start_ntp_time_ms;

    /**
     * Sets every numeric counter to zero except audio_level, which starts at -1; codec_name,
     * codec_payload_type, streamid and remote_ssrc are not assigned here and keep Java's defaults
     * of null and 0.
     */
    public AudioStats() {
        bytes_rcvd = 0;
        packets_rcvd = 0;
        packets_lost = 0;
        fraction_lost = 0;
        ext_seqnum = 0;
        jitter_ms = 0;
        jitter_buffer_ms = 0;
        jitter_buffer_preferred_ms = 0;
        delay_estimate_ms = 0;
        audio_level = -1;
        total_output_energy = 0;
        total_samples_received = 0;
        total_output_duration = 0;
        concealed_samples = 0;
        concealment_events = 0;
        jitter_buffer_delay_seconds = 0;
        expand_rate = 0;
        speech_expand_rate = 0;
        secondary_decoded_rate = 0;
        secondary_discarded_rate = 0;
        accelerate_rate = 0;
        preemptive_expand_rate = 0;
        decoding_calls_to_silence_generator = 0;
        decoding_calls_to_neteq = 0;
        decoding_normal = 0;
        decoding_plc = 0;
        decoding_cng = 0;
        decoding_plc_cng = 0;
        decoding_muted_output = 0;
        capture_start_ntp_time_ms = 0;
    }
}
