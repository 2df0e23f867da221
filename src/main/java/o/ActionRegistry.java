/*
 * Maps numeric action codes to registered action templates and to their specific Action
 * subclasses. lookup and describe scan the ENTRIES table linearly and return new objects built
 * from the first template whose code matches. wrap does not use the table: it picks a subclass
 * through a switch on the action's code and rebuilds the action with it. A code needs both a
 * template in ENTRIES and a case in wrap to be handled by all three methods.
 */
package o;

// Static table of known actions; lookup and describe find a registered action by its code,
// wrap creates the specific action class for an action's code.
public class ActionRegistry {
	/**
	 * Templates are searched in array order, so if two templates shared a code, the earlier one
	 * would always win in lookup and describe.
	 */
	private static final Action [] ENTRIES = new Action [] {
			Action0.TEMPLATE,
			Action49.TEMPLATE,
			Action162.TEMPLATE,
			Action35.TEMPLATE,
			Action106.TEMPLATE,
			Action1.TEMPLATE,
			Action37.TEMPLATE,
			Action38.TEMPLATE,
			Action39.TEMPLATE,
			Action2.TEMPLATE,
			Action3.TEMPLATE,
			Action4.TEMPLATE,
			Action5.TEMPLATE,
			Action6.TEMPLATE,
			Action127.TEMPLATE,
			Action159.TEMPLATE,
			Action188.TEMPLATE,
			Action216.TEMPLATE,
			Action7.TEMPLATE,
			Action12.TEMPLATE,
			Action8.TEMPLATE,
			Action53.TEMPLATE,
			Action131.TEMPLATE,
			Action9.TEMPLATE,
			Action10.TEMPLATE,
			Action258.TEMPLATE,
			Action262.TEMPLATE,
			Action393.TEMPLATE,
			Action259.TEMPLATE,
			Action15.TEMPLATE,
			Action34.TEMPLATE,
			Action18.TEMPLATE,
			Action19.TEMPLATE,
			Action101.TEMPLATE,
			Action20.TEMPLATE,
			Action21.TEMPLATE,
			Action23.TEMPLATE,
			Action375.TEMPLATE,
			Action72.TEMPLATE,
			Action128.TEMPLATE,
			Action129.TEMPLATE,
			Action160.TEMPLATE,
			Action161.TEMPLATE,
			Action164.TEMPLATE,
			Action165.TEMPLATE,
			Action208.TEMPLATE,
			Action209.TEMPLATE,
			Action167.TEMPLATE,
			Action210.TEMPLATE,
			Action169.TEMPLATE,
			Action174.TEMPLATE,
			Action177.TEMPLATE,
			Action178.TEMPLATE,
			Action184.TEMPLATE,
			Action185.TEMPLATE,
			Action186.TEMPLATE,
			Action187.TEMPLATE,
			Action225.TEMPLATE,
			Action285.TEMPLATE,
			Action312.TEMPLATE,
			Action317.TEMPLATE,
			Action206.TEMPLATE,
			Action207.TEMPLATE,
			Action31.TEMPLATE,
			Action32.TEMPLATE,
			Action148.TEMPLATE,
			Action149.TEMPLATE,
			Action150.TEMPLATE,
			Action142.TEMPLATE,
			Action151.TEMPLATE,
			Action26.TEMPLATE,
			Action158.TEMPLATE,
			Action27.TEMPLATE,
			Action264.TEMPLATE,
			Action28.TEMPLATE,
			Action33.TEMPLATE,
			Action30.TEMPLATE,
			Action51.TEMPLATE,
			Action103.TEMPLATE,
			Action55.TEMPLATE,
			Action132.TEMPLATE,
			Action227.TEMPLATE,
			Action145.TEMPLATE,
			Action82.TEMPLATE,
			Action80.TEMPLATE,
			Action81.TEMPLATE,
			Action200.TEMPLATE,
			Action201.TEMPLATE,
			Action202.TEMPLATE,
			Action268.TEMPLATE,
			Action78.TEMPLATE,
			Action319.TEMPLATE,
			Action323.TEMPLATE,
			Action105.TEMPLATE,
	};

	// creates the specific action class for the given action's code
	public static Action wrap (Action _action) {
		// _action must be non-null because its code is read first. Each case passes the whole
		// action to the subclass constructor; for example, an action with code 162 comes back as
		// an Action162 built from it.
		switch (_action.getCode ()) {
		case 0:
			return new Action0 (_action);
		case 49:
			return new Action49 (_action);
		case 162:
			return new Action162 (_action);
		case 35:
			return new Action35 (_action);
		case 106:
			return new Action106 (_action);
		case 1:
			return new Action1 (_action);
		case 37:
			return new Action37 (_action);
		case 38:
			return new Action38 (_action);
		case 39:
			return new Action39 (_action);
		case 2:
			return new Action2 (_action);
		case 3:
			return new Action3 (_action);
		case 4:
			return new Action4 (_action);
		case 5:
			return new Action5 (_action);
		case 6:
			return new Action6 (_action);
		case 127:
			return new Action127 (_action);
		case 159:
			return new Action159 (_action);
		case 188:
			return new Action188 (_action);
		case 216:
			return new Action216 (_action);
		case 7:
			return new Action7 (_action);
		case 12:
			return new Action12 (_action);
		case 8:
			return new Action8 (_action);
		case 53:
			return new Action53 (_action);
		case 131:
			return new Action131 (_action);
		case 9:
			return new Action9 (_action);
		case 10:
			return new Action10 (_action);
		case 258:
			return new Action258 (_action);
		case 262:
			return new Action262 (_action);
		case 393:
			return new Action393 (_action);
		case 259:
			return new Action259 (_action);
		case 15:
			return new Action15 (_action);
		case 34:
			return new Action34 (_action);
		case 18:
			return new Action18 (_action);
		case 19:
			return new Action19 (_action);
		case 101:
			return new Action101 (_action);
		case 20:
			return new Action20 (_action);
		case 21:
			return new Action21 (_action);
		case 23:
			return new Action23 (_action);
		case 375:
			return new Action375 (_action);
		case 72:
			return new Action72 (_action);
		case 128:
			return new Action128 (_action);
		case 129:
			return new Action129 (_action);
		case 160:
			return new Action160 (_action);
		case 161:
			return new Action161 (_action);
		case 164:
			return new Action164 (_action);
		case 165:
			return new Action165 (_action);
		case 208:
			return new Action208 (_action);
		case 209:
			return new Action209 (_action);
		case 167:
			return new Action167 (_action);
		case 210:
			return new Action210 (_action);
		case 169:
			return new Action169 (_action);
		case 174:
			return new Action174 (_action);
		case 177:
			return new Action177 (_action);
		case 178:
			return new Action178 (_action);
		case 184:
			return new Action184 (_action);
		case 185:
			return new Action185 (_action);
		case 186:
			return new Action186 (_action);
		case 187:
			return new Action187 (_action);
		case 225:
			return new Action225 (_action);
		case 285:
			return new Action285 (_action);
		case 312:
			return new Action312 (_action);
		case 317:
			return new Action317 (_action);
		case 206:
			return new Action206 (_action);
		case 207:
			return new Action207 (_action);
		case 31:
			return new Action31 (_action);
		case 32:
			return new Action32 (_action);
		case 148:
			return new Action148 (_action);
		case 149:
			return new Action149 (_action);
		case 150:
			return new Action150 (_action);
		case 142:
			return new Action142 (_action);
		case 151:
			return new Action151 (_action);
		case 26:
			return new Action26 (_action);
		case 158:
			return new Action158 (_action);
		case 27:
			return new Action27 (_action);
		case 264:
			return new Action264 (_action);
		case 28:
			return new Action28 (_action);
		case 33:
			return new Action33 (_action);
		case 30:
			return new Action30 (_action);
		case 51:
			return new Action51 (_action);
		case 103:
			return new Action103 (_action);
		case 55:
			return new Action55 (_action);
		case 132:
			return new Action132 (_action);
		case 227:
			return new Action227 (_action);
		case 145:
			return new Action145 (_action);
		case 82:
			return new Action82 (_action);
		case 80:
			return new Action80 (_action);
		case 81:
			return new Action81 (_action);
		case 200:
			return new Action200 (_action);
		case 201:
			return new Action201 (_action);
		case 202:
			return new Action202 (_action);
		case 268:
			return new Action268 (_action);
		case 78:
			return new Action78 (_action);
		case 319:
			return new Action319 (_action);
		case 323:
			return new Action323 (_action);
		case 105:
			return new Action105 (_action);
		// Any code without a case ends up here. Nothing of the incoming action is kept: an action
		// with code 999 comes back named unknown with ActionCodes.INVALID rather than 999.
		default:
			return new Action ("unknown", ActionCodes.INVALID);
		}
	}

	// copy of the registered action with this code, or an unknown action if none is registered
	public static Action lookup (int _code) {
		// The code field is read directly on each template, and the scan returns at the first
		// match.
		for (int i = 0; i < ENTRIES.length; ++i) {
			if (ENTRIES [i].code == _code) {
				// A new Action is made from the template on each call, so callers get an object
				// distinct from the one stored in ENTRIES.
				return new Action (ENTRIES [i]);
			}
		}
		// Unlike wrap's fallback, this keeps the unregistered code: lookup(999) yields an action
		// named unknown with code 999.
		return new Action ("unknown", _code);
	}

	// copy of a registered action's descriptor, or a default descriptor if the action is unknown
	public static ActionDescriptor describe (int _code, int _defState) {
		for (int i = 0; i < ENTRIES.length; ++i) {
			if (ENTRIES [i].code == _code) {
				// getDescriptor is asked for the descriptor matching _defState. The result goes
				// through the copy constructor, which shares the entry and item lists of whatever
				// getDescriptor returned and would fall back to defaults if that were null.
				return new ActionDescriptor (ENTRIES [i].getDescriptor (_defState));
			}
		}
		// With no template for the code, the fallback puts _defState in the code slot, with
		// priority 0, weight 1, scale 0, an empty label, disabled and kind ENUM. So describe(999,
		// 3) gives a descriptor whose getCode returns 3.
		return new ActionDescriptor ("unknown", _defState, 0, 1, 0, "", false, Definitions.Kind.ENUM);
	}
}
