/*
 * Declares a save and a get for each kernel parameter set and fixes the file that holds each set.
 * The list-type sets also have a delete, so a stored list can be dropped as a whole. Every path is
 * built from one folder constant, so a set's reader and writer agree on its file only through
 * these names.
 */
package com.bw.jni;

import com.tormerix.define.Property;
import com.bw.jni.entity.AidListKernel;
import com.bw.jni.entity.AmexParameter;
import com.bw.jni.entity.CapkListKernel;
import com.bw.jni.entity.ConfigKernel;
import com.bw.jni.entity.DiscoverParameter;
import com.bw.jni.entity.ExceptionFileListKernel;
import com.bw.jni.entity.MastrtParameter;
import com.bw.jni.entity.MirParameter;
import com.bw.jni.entity.QuicsParameter;
import com.bw.jni.entity.QvsdcParameter;
import com.bw.jni.entity.RevocationIPKListKernel;
import com.bw.jni.entity.RuPayParameter;
import com.bw.jni.entity.TerminalInfoKernel;

/**
 * Store of the contactless kernel parameter sets. Each set lives in its own file in the
 * EmvParam folder under the app's files folder (where LoadParam.MoveParaFile gathers them),
 * one upper-case hex line of the set's BER-TLV per record.
 */
public interface ILoadParam {
	/**
	 * Computed once, when the interface is first initialised, from Property's app path at that
	 * moment; a path changed later is not picked up.
	 */
	String PARAM_FOLDER = Property.getInstance().getAppPath() + "/EmvParam/";

	/**
	 * Each set has its own file directly in PARAM_FOLDER. Renaming one here means files stored
	 * under the old name are no longer found through these constants.
	 */
	String QVSDC_FILE_PATH_NAME = PARAM_FOLDER + "qvsdc.ini";
	String QUICS_FILE_PATH_NAME = PARAM_FOLDER + "quics.ini";
	String AMEX_FILE_PATH_NAME = PARAM_FOLDER + "amex.ini";
	String MASTRT_FILE_PATH_NAME = PARAM_FOLDER + "mastrt.ini";
	String DISCOVER_FILE_PATH_NAME = PARAM_FOLDER + "discover.ini";
	String MIR_FILE_PATH_NAME = PARAM_FOLDER + "mir.ini";
	String RUPAY_FILE_PATH_NAME = PARAM_FOLDER + "rupay.ini";
	String TERMINAL_INFO_FILE_PATH_NAME = PARAM_FOLDER + "terminal_info.ini";
	String CONFIG_FILE_PATH_NAME = PARAM_FOLDER + "config.ini";
	String AID_FILE_PATH_NAME = PARAM_FOLDER + "aid.ini";
	String CAPK_FILE_PATH_NAME = PARAM_FOLDER + "capk.ini";
	String PKI_REVO_FILE_PATH_NAME = PARAM_FOLDER + "pki_revo.ini";
	String EXP_FILE_FILE_PATH_NAME = PARAM_FOLDER + "exp_file.ini";

	int SaveMirParam(MirParameter param);

	MirParameter getMirParameter();

	int SaveRuPayParam(RuPayParameter param);

	RuPayParameter getRuPayParameter();

	int SaveMastrtParam(MastrtParameter param);

	MastrtParameter getMastrtParameter();

	int SaveDiscoverParam(DiscoverParameter param);

	DiscoverParameter getDiscoverParameter();

	int SaveQvsdcParam(QvsdcParameter param);

	QvsdcParameter getQvsdcParameter();

	int SaveQuicsParam(QuicsParameter param);

	QuicsParameter getQuicsParameter();

	int SaveAmexParam(AmexParameter param);

	AmexParameter getAmexParameter();

	/**
	 * The list sets (AIDs, public keys, exception file, revoked keys) pair a delete with their
	 * save and get.
	 */
	AidListKernel getAidLoadParam();

	int DeleteAidLoadParam();

	int SaveAidLoadParam(AidListKernel listKernel);

	CapkListKernel getCapkLoadParam();

	int DeleteCapkLoadParam();

	int SaveCapkLoadParam(CapkListKernel listKernel);

	ExceptionFileListKernel getExceptionFileLoadParam();

	int DeleteExceptionFileParam();

	int SaveExceptionFileLoadParam(ExceptionFileListKernel listKernel);

	RevocationIPKListKernel getRevocationIPKLoadParam();

	int DeleteRevocationIPKLoadParam();

	int SaveRevocationIPKLoadParam(RevocationIPKListKernel listKernel);

	/**
	 * Kernel configuration and terminal info have only a save and a get, with no delete.
	 */
	int SaveConfigKernel(ConfigKernel kernel);

	ConfigKernel getConfigKernel();

	int SaveTerminalInfo(TerminalInfoKernel kernel);

	TerminalInfoKernel getTerminalInfo();
}
