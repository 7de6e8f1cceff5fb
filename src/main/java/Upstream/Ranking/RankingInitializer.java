package Upstream.Ranking;

import Upstream.Utilities.Native;

import javax.swing.JFrame;

public class RankingInitializer {
    boolean calcNMR_loaded = Native.initJNI("CompareNMR");
    boolean analNMR_loaded = Native.initJNI("AnalyzeNMR");
    boolean calcKow_loaded = Native.initJNI("TLogP");
    boolean calcIR_loaded = Native.initJNI("IRCheck");
    boolean calcMS_loaded = Native.initJNI("MSCheck");

    public int getNumMethods() {
	int num_methods = 0;
	if(calcNMR_loaded) num_methods += 2;
	if(calcKow_loaded) num_methods++;
	if(calcIR_loaded)  num_methods++;
	if(calcMS_loaded)  num_methods++;
	return num_methods;
    }

    public void showRes(JFrame parent, String inp, String out, char rank) {
	RankingData k_data = new RankingData(parent, RankingData.LOG_KOW);

	if(rank == '\u0001') {
	    k_data.sort_res = false;
	} else if(rank == '\u0002') {
	    k_data.target_val = -1000.0f;
	} else {
	    k_data.target_val = 1000.0f;
	}
	k_data.input = inp;
	k_data.output = out;
	k_data.show_prog = false;
	k_data.err_in_frt = false;
	k_data.low_qual_mix = true;
	RankingThread kow_thread = new RankingThread(k_data);
	kow_thread.start();
    }
}
