/*
 * Maps numeric program flavours and video effect codes to shader source ids and fetches the source
 * text from the native shaderProvider library, loaded when the class is first used. There are two
 * id spaces: getShaderNative with vertex true reads vertex shaders and with false reads fragment
 * shaders, so one number names different sources in each. Program flavours and effect codes share
 * the fragment id space, with effects taking 27 to 45, 47, 49 and 53 and the highest flavours
 * taking 46, 48, 50 to 52, 54 and 55. Every public method is synchronized on the instance, so
 * lookups and initSource never overlap.
 */
package com.obnevex.multimedia.glrenderer;

/**
 * Provides GL shader sources. The sources are kept in the native library and
 * are looked up by program flavour or by video effect type.
 */
public class ShaderSource {

	static {
		try {
			System.loadLibrary("shaderProvider");
		} catch (Exception e) {
		    e.printStackTrace();
			// An Exception caught here is rethrown after printing, so class initialisation still
			// fails.
			throw e;
		}
	}

	public synchronized void initSource() {
		// Runs the native setup under the same lock as the lookups.
		initNative();
	}

	public synchronized String fragmentShaderForProgramType(int programFlavour) {
		// unknown flavours fall back to source 1
		int sourceID = 1;

		switch (programFlavour) {
		// Flavours 0 and 2 to 14 use their own number as the id; flavour 1, flavours 15 to 17 and
		// any other unlisted value keep id 1.
		case 0:
			sourceID = 0;
			break;

		case 2:
			sourceID = 2;
			break;

		case 3:
			sourceID = 3;
			break;

		case 4:
			sourceID = 4;
			break;

		case 5:
			sourceID = 5;
			break;
		case 6:
			sourceID = 6;
			break;
		case 7:
			sourceID = 7;
			break;
		case 8:
			sourceID = 8;
			break;
        case 9:
            sourceID = 9;
			break;
		case 10:
			sourceID = 10;
			break;
		case 11:
			sourceID = 11;
			break;
		case 12:
			sourceID = 12;
			break;
		case 13:
            sourceID = 13;
            break;

		case 14:
			sourceID = 14;
			break;
		// From here ids lag flavours by three: 18 gives 15 and 29 gives 26.
		case 18:
            sourceID = 15;
            break;

		case 19:
			sourceID = 16;
			break;
		case 20:
			sourceID = 17;
			break;
		case 21:
			sourceID = 18;
			break;
		case 22:
			sourceID = 19;
			break;
        case 23:
            sourceID = 20;
            break;
        case 24:
            sourceID = 21;
            break;
		case 25:
			sourceID = 22;
			break;
		case 26:
			sourceID = 23;
			break;

		case 27:
			sourceID = 24;
			break;
		case 28:
			sourceID = 25;
			break;
		case 29:
			sourceID = 26;
			break;
		case 30:
			// Flavours 30 to 36 take ids that sit between the effect ids, and 35 and 36 map to 55
			// and 54 in that order.
			sourceID = 46;
			break;

		case 31:
			sourceID = 48;
			break;

		case 32:
			sourceID = 50;
			break;

		case 33:
			sourceID = 51;
			break;

		case 34:
			sourceID = 52;
			break;

		case 35:
                sourceID = 55;
                break;
		case 36:
			sourceID = 54;
			break;
		}

		return getShaderNative(sourceID, false);
	}

	public synchronized String vertexShaderForProgramType(int programFlavour) {

		// Unlisted flavours, among them 0 to 3, 5, 7, 8, 15 to 17, 20 to 23, 25, 32, 35 and 36,
		// use vertex id 0.
		int sourceID = 0;

		switch (programFlavour) {

		// Flavours 4 and 6 share vertex id 1.
		case 4:
		case 6:
			sourceID = 1;
			break;

		case 9:
			sourceID = 2;
			break;

		case 10:
			sourceID = 3;
			break;
		case 11:
			sourceID = 4;
			break;

		case 12:
			sourceID = 5;
			break;

		case 13:
			sourceID = 6;
			break;

		case 14:
			sourceID = 7;
			break;
		case 18:
			sourceID = 8;
			break;

		case 19:
			sourceID = 9;
			break;

		case 24:
            sourceID = 10;
            break;

		case 26:
            sourceID = 11;
            break;

		case 27:
            sourceID = 12;
            break;

		case 28:
            sourceID = 13;
            break;

		case 29:
            sourceID = 14;
            break;

		case 30:
			sourceID = 33;
			break;
		case 31:
			sourceID = 35;
			break;
		case 33:
			sourceID = 37;
			break;
		case 34:
			sourceID = 38;
			break;

	} /* switch(programFlavour) */

		return getShaderNative(sourceID, true);
	}

	public synchronized String fragmentShaderForFlavourVideoEffect(
			int effectType) {
		int sourceID = 0;
		switch (effectType) {
		// Effects 401 to 411 each share an id with a 5xx code, such as 401 with 501 and 407 with
		// 517, and 521 joins 402 and 502; 500 has a fragment id here but no vertex case.
		case 500:
			sourceID = 27;
			break;
		case 401:
		case 501:
            sourceID = 28;
			break;
		case 402:
		case 502:
		case 521:
			sourceID = 29;
			break;
		case 403:
		case 504:
			sourceID = 30;
			break;

		case 503:
			sourceID = 31;
			break;

		case 404:
		case 505:
			sourceID = 32;
			break;

		case 506:
			sourceID = 33;
			break;

		case 405:
		case 507:
			sourceID = 34;
			break;

		case 406:
		case 508:
			sourceID = 35;
			break;

		case 509:
			sourceID = 36;
			break;

		case 510:
			sourceID = 37;
			break;

		case 511:
			sourceID = 38;
			break;

		case 512:
			sourceID = 39;
			break;

		case 513:
			sourceID = 40;
			break;

		case 515:
			sourceID = 41;
			break;

		case 514:
			sourceID = 42;
			break;

		case 516:
			sourceID = 43;
			break;

		case 407:
		case 517:
			sourceID = 44;
			break;

		case 408:
		case 518:
			sourceID = 45;
			break;

		case 409:
		case 519:
			sourceID = 47;
			break;

		case 410:
		case 520:
			sourceID = 49;
			break;

	    case 411:
	    case 522:
			sourceID = 53;
			break;

		// Unknown effect codes fall back to fragment id 0, the same source that program flavour 0
		// returns.
		default:
			sourceID = 0;
			break;
		}

		return getShaderNative(sourceID, false);
	}

	public synchronized String vertexShaderForFlavourVideoEffect(int effectType) {
		int sourceID = 0;
		switch (effectType) {
		// Vertex ids follow the same code groups as the fragment lookup, so 402, 502 and 521 give
		// fragment id 29 with vertex id 16.
		case 401:
		case 501:
            sourceID = 15;
			break;
		case 402:
		case 502:
		case 521:
			sourceID = 16;
			break;

		case 403:
		case 504:
			sourceID = 17;
			break;

		case 503:
			sourceID = 18;
			break;

		case 404:
		case 505:
			sourceID = 19;
			break;

		case 506:
			sourceID = 20;
			break;

		case 405:
		case 507:
			sourceID = 21;
			break;

		case 406:
		case 508:
			sourceID = 22;
			break;

		case 509:
			sourceID = 23;
			break;

		case 510:
			sourceID = 24;
			break;

		case 511:
			sourceID = 25;
			break;

		case 512:
			sourceID = 26;
			break;

		case 513:
			sourceID = 27;
			break;

		case 514:
			sourceID = 28;
			break;

		case 515:
			sourceID = 29;
			break;

		case 516:
			sourceID = 30;
			break;

		case 407:
		case 517:
			sourceID = 31;
			break;

		case 408:
		case 518:
			sourceID = 32;
			break;

		case 409:
		case 519:
			sourceID = 34;
			break;

		case 410:
		case 520:
			sourceID = 36;
			break;

		case 411:
		case 522:
			sourceID = 39;
			break;

		// Unknown codes, and 500, get vertex id 0.
		default:
			sourceID = 0;
			break;
		}

		return getShaderNative(sourceID, true);
	}

	private native void initNative();

	/**
	 * Returns the shader source with the given native id; vertex selects a
	 * vertex shader rather than a fragment shader.
	 **/
	private native String getShaderNative(int shaderID, boolean vertex);

}
