/*
 * Rewrites a Decoder's vertex and fragment source by splicing in shadow code loaded from
 * resources, and caches the rewritten Decoders. getOrCreate is the entry point: it checks a
 * one-entry shortcut, then a per-mode map keyed by id, and only on a miss calls createModified,
 * then prepares and stores the result. createModified puts a pre block before the first void main
 * and a post block right after main's opening brace. It picks fragment variants from the static
 * mode and from whether the rewritten fragment source mentions the renamed textureCount.
 */
package o;

import java.util.HashMap;
import java.util.Map;

public class ShadowShaderInjector {

    /**
     * One map per mode, indexed by mode, so mode must stay within 0 to 3. Each map is created on
     * first use in getOrCreate and keyed by boxed Decoder id.
     */
    private static Map<Integer, Decoder>[] cacheByMode = new HashMap[4];
    /**
     * Shortcut for the id looked up last; it cannot hit before the first lookup because
     * cachedShader starts null.
     */
    private static Decoder cachedShader = null;
    private static int cachedId = -999;
    /**
     * Mode 0 picks the plain fragment code, 1 the EF variants, 2 PCF and 3 PCFEF. Modes 1 and 3
     * add an edge range uniform, and 2 and 3 add the filter and map size uniforms.
     */
    private static int mode = 0;

    /**
     * Each snippet is read through Decoder.getInstance() once, while the class initialises.
     */
    private static String vertexPre = Decoder.getInstance().loadAsset("/shadowVertexPre.src");
    private static String vertexPost = Decoder.getInstance().loadAsset("/shadowVertexPost.src");

    private static String fragmentPre = Decoder.getInstance().loadAsset("/shadowFragmentPre.src");
    private static String fragmentPost = Decoder.getInstance().loadAsset("/shadowFragmentPost.src");
    private static String fragmentPostTex0 = Decoder.getInstance().loadAsset("/shadowFragmentPostTex0.src");

    private static String fragmentPreEF = Decoder.getInstance().loadAsset("/shadowFragmentPreEF.src");
    private static String fragmentPostEF = Decoder.getInstance().loadAsset("/shadowFragmentPostEF.src");
    private static String fragmentPostTex0EF = Decoder.getInstance().loadAsset("/shadowFragmentPostTex0EF.src");

    private static String fragmentPrePCF = Decoder.getInstance().loadAsset("/shadowFragmentPrePCF.src");
    private static String fragmentPostPCF = Decoder.getInstance().loadAsset("/shadowFragmentPostPCF.src");
    private static String fragmentPostTex0PCF = Decoder.getInstance().loadAsset("/shadowFragmentPostTex0PCF.src");

    private static String fragmentPrePCFEF = Decoder.getInstance().loadAsset("/shadowFragmentPrePCFEF.src");
    private static String fragmentPostPCFEF = Decoder.getInstance().loadAsset("/shadowFragmentPostPCFEF.src");
    private static String fragmentPostTex0PCFEF = Decoder.getInstance().loadAsset("/shadowFragmentPostTex0PCFEF.src");

    public static Decoder createModified(Decoder tg) {

        // Results of this method carry modified, so passing one back returns it as is.
        if (tg.modified) {
            Logger2.log("This shader has already been modified by the GLSLShadowInjector!", 2);
            return tg;
        }

        // Flagging the depth shader makes later calls return at the check above.
        if (tg.isDepthShader()) {
            tg.modified = true;

            Logger2.log("This shader is marked as a depth shader. It won't be modified!", 2);
            return tg;
        }

        // modify shader
        String vs = tg.vertexSource;
        String fs = tg.fragmentSource;

        vs = forceHighpPrecision(vs);
        fs = forceHighpPrecision(fs);

        // vertex shader

        if (vs.startsWith("//hint:ignore") || vs.startsWith("//hint: ignore") || vs.contains("shadowModelViewMatrix")) {
            // Reached when the source opts out with a leading hint comment or already declares
            // shadowModelViewMatrix.
            Logger2.log("Shader is flagged as not to modify, returning unmodifed instance!", 2);
            return tg;
        }

        // insert pre code into vertex shader

        int i = vs.indexOf("void main");
        if (i == -1) {
            Logger2.log("Unable to inject shadow code into vertex shader, 'void main' not found!", 1);
            return tg;
        }

        // The pre code lands just before the first void main, at file scope ahead of main's
        // signature.
        vs = vs.substring(0, i) + vertexPre + vs.substring(i);

        // void main is searched again because the insertion shifted it by the length of vertexPre.
        // The post code goes right after main's opening brace, so it runs first in main.
        int j = vs.indexOf('{', vs.indexOf("void main"));
        if (j == -1) {
            Logger2.log("Unable to inject shadow code into vertex shader, start of main body not found!", 1);
            return tg;
        }

        // insert post code into vertex shader

        vs = vs.substring(0, j + 1) + vertexPost + vs.substring(j + 1);

        vs = stripRemoveBlocks(vs);

        if (Logger2.isDebug()) {
            Logger2.log("Modified vertex shader source: " + vs, 3);
        }

        // fragment shader

        i = fs.indexOf("void main");
        // The rename below starts at main, so declarations above it keep the names textureCount
        // and vertexColor, while main's uses now name the _Shadow versions.
        if (i == -1) {
            Logger2.log("Unable to inject shadow code into fragment shader, 'void main' not found!", 1);
            return tg;
        }

        // replace 'textureCount' and 'vertexColor' names in fragment shader

        fs = fs.substring(0, i) + fs.substring(i).replace("textureCount", "_textureCountShadow").replace("vertexColor", "_vertexColorShadow");

        // insert pre code into fragment shader

        String pre = fragmentPre;
        // Any mode outside 1 to 3 keeps fragmentPre.
        if (mode == 1) {
            pre = fragmentPreEF;
        } else if (mode == 2) {
            pre = fragmentPrePCF;
        } else if (mode == 3) {
            pre = fragmentPrePCFEF;
        }
        fs = fs.substring(0, i) + pre + fs.substring(i);

        j = fs.indexOf('{', fs.indexOf("void main"));
        if (j == -1) {
            Logger2.log("Unable to inject shadow code into fragment shader, start of main body not found!", 1);
            return tg;
        }

        // decide if we have a texture attached to the current fragment shader

        boolean textureCheckRequired = fs.indexOf("_textureCountShadow") == -1;

        // insert post code into fragment shader

        String post = fragmentPost;
        // textureCheckRequired is true when _textureCountShadow appears nowhere in fs, counting
        // the inserted pre code, and the Tex0 variants are then used.
        if (mode == 1) {
            post = fragmentPostEF;
            if (textureCheckRequired) {
                post = fragmentPostTex0EF;
            }
        } else if (mode == 2) {
            post = fragmentPostPCF;
            if (textureCheckRequired) {
                post = fragmentPostTex0PCF;
            }
        } else if (mode == 3) {
            post = fragmentPostPCFEF;
            if (textureCheckRequired) {
                post = fragmentPostTex0PCFEF;
            }
        } else if (textureCheckRequired) {
            post = fragmentPostTex0;
        }

        fs = fs.substring(0, j + 1) + post + fs.substring(j + 1);

        fs = stripRemoveBlocks(fs);

        if (Logger2.isDebug()) {
            Logger2.log("Modified fragment shader source: " + fs, 3);
        }

        // create new instance

        vs = "//hint:ignore\n" + vs;

        // The source given to the new Decoder starts with //hint:ignore. It gets initial uniform
        // values: zero planes, fresh matrices, a four-float zero ambient color and
        // shadowDisableLights 1.
        Decoder gls = new Decoder(vs, fs);

        gls.setUniform("shadowNearPlane", 0.0f);
        gls.setUniform("shadowFarPlane", 0.0f);
        gls.setUniform("shadowModelViewMatrix", new Matrix4());
        gls.setUniform("shadowProjectionMatrix", new Matrix4());
        gls.setUniformArray("shadowAmbientColor", new float[4]);
        gls.setUniform("shadowDisableLights", 1);
        
        if (mode == 1 || mode == 3) {
            gls.setUniform("shadowEgdeRange", 0.1f);
        }

        if (mode == 2 || mode == 3) {
            gls.setUniform("shadowFilterSize", 1.0f);
            gls.setUniform("shadowMapSize", 512.0f);
        }

        gls.modified = true;

        return gls;
    }

    static Decoder getOrCreate(Decoder tg) {

        if (cacheByMode[mode] == null) {
            cacheByMode[mode] = new HashMap<Integer, Decoder>();
        }

        // Depth shaders skip both caches and are returned themselves.
        if (tg.isDepthShader()) {
            tg.modified = true;
            return tg;
        }

        int id = tg.id;

        if (id == cachedId && cachedShader != null) {
            Decoder ret = cachedShader;

            if (Logger2.isDebug()) {
                Logger2.debug("Modified shader already created, returning cached instance!");
            }

            return ret;
        }

        // Ids from -2000 to 1999 each reuse one Integer object through BoxedIntCache.
        Integer bid = BoxedIntCache.box(id);
        Decoder ret = cacheByMode[mode].get(bid);

        if (ret == null) {
            // create new modified shader

            Logger2.debug("No modified shader found, trying to create one...");

            ret = createModified(tg);

            // createModified returns tg itself when it opts out, fails or was already modified.
            // Then tg skips prepare but is still cached, so that id is not retried in this mode.
            if (ret != tg) {
                ret.prepare();

                Logger2.debug("Modified shader created for mode " + mode + ", id is: " + ret.id + "/" + tg.id);
            }

            cacheByMode[mode].put(bid, ret);
        } else {
            if (Logger2.isDebug()) {
                Logger2.debug("Modified shader already created, returning cached instance!");
            }
        }

        // Both the hit and the miss path refresh the shortcut.
        cachedShader = ret;
        cachedId = id;

        return ret;
    }

    private static String forceHighpPrecision(String s) {
        // Each occurrence of precision mediump becomes highp, unless the source mentions
        // GL_FRAGMENT_PRECISION_HIGH anywhere.
        int i = s.indexOf("GL_FRAGMENT_PRECISION_HIGH");

        if (i == -1) {
            s = s.replace("precision mediump", "precision highp");
        }

        return s;
    }

    private static String stripRemoveBlocks(String output) {
        int rsi = output.indexOf("//hint:remove-start");
        int rei = output.indexOf("//hint:remove-end");

        // Only the first start marker and the first end marker count, and the end marker stays.
        // Example: a//hint:remove-start b//hint:remove-end c gives a//hint:remove-end c.
        if (rsi != -1 && rei != -1 && rsi < rei) {
            output = output.substring(0, rsi) + output.substring(rei);
        }

        return output;
    }
}
