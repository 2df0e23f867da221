package o;

public class TextureStages {

	/**
	 * Every per-layer array has the length Config.maxTextureLayers had when this object was
	 * created.
	 */
	int[] textureIds = new int[Config.maxTextureLayers];
	int[] modes = new int[Config.maxTextureLayers];
	float[] scales = new float[Config.maxTextureLayers];
	float[] offsets = new float[Config.maxTextureLayers];
	float[] weights = new float[Config.maxTextureLayers];
	float[] alphas = new float[Config.maxTextureLayers];
	float[] constants = new float[Config.maxTextureLayers];
	float[] constantAlphas = new float[Config.maxTextureLayers];

	int layerCount = 0;


	/**
	 * @see #add(int, float, float, float, float, float, float, int)
	 */
	public TextureStages(int textureId, float scale, float offset, float weight, float alpha, float constant, float constantAlpha) {
		// The first layer takes mode 0, the only layer where that mode is accepted.
		add(textureId, scale, offset, weight, alpha, constant, constantAlpha, 0);
	}


	
	/**
	 * Fills the layer at index layerCount, so layers are added in order.
	 */
	public void add(int textureId, float scale, float offset, float weight, float alpha, float constant, float constantAlpha, int mode) {
		set(textureId, layerCount, scale, offset, weight, alpha, constant, constantAlpha, mode);
		layerCount++;
	}


	/**
	 * @param layer The layer on which to set the parameters.
	 * @param scale Defines a scale factor.
	 * @param offset Defines an offset factor.
	 * @param weight Defines the blend weight.
	 * @param alpha Defines an alpha factor.
	 * @param constant Defines a constant factor to blend.
	 * @param constantAlpha Defines a constant factor to blend in the alpha channel.
	 * @param mode The texture blend mode on the layer. Mode 0 is only accepted on layer 0.
	 */
	public void set(int textureId, int layer, float scale, float offset, float weight, float alpha, float constant, float constantAlpha, int mode) {
		// Rejected with a log entry and no exception; the stored values stay as they were.
		if (mode == 0 && layer != 0) {
			Logger2.log("Wrong mode for texture blending!", 0);
			return;
		}
		// Keeps the writes below within the arrays.
		if (layer >= Config.maxTextureLayers) {
			Logger2.log("Maximum number of texture layer configured by Config.maxTextureLayers is " + Config.maxTextureLayers + "!", 1);
			return;
		}
		this.textureIds[layer] = textureId;
		this.scales[layer] = scale;
		this.offsets[layer] = offset;
		this.weights[layer] = weight;
		this.alphas[layer] = alpha;
		this.constants[layer] = constant;
		this.constantAlphas[layer] = constantAlpha;
		this.modes[layer] = mode;
	}


}
