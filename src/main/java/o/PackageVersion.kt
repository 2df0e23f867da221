/*
 * Records a package's name, version name and version code, and sorts the package into pro, gis or
 * base by substrings of its name, so it can be checked against a VersionRange. Serialization
 * writes the three fields in the order readObject reads them back.
 */
package o

class PackageVersion(
	private var packageName: String,
	private var versionName: String,
	versionCode: Int
) : SerializableBase() {

	var versionCode = versionCode
		private set

	constructor() : this("", "", 0)

	fun isPro(): Boolean {
		return packageName.contains(".pro")
	}

	fun isGis(): Boolean {
		return packageName.contains(".gis")
	}

	val isBase: Boolean
		get() = !isPro() && !isGis()

	fun matches(range: VersionRange): Boolean {
		// A zero minimum means no version of that kind matches; a name holding both substrings is
		// judged by proMin, e.g. code 5 with proMin 3 matches.
		return if (isBase) {
			range.basicMin() != 0 && versionCode >= range.basicMin()
		} else if (isPro()) {
			range.proMin() != 0 && versionCode >= range.proMin()
		} else if (isGis()) {
			range.gisMin() != 0 && versionCode >= range.gisMin()
		} else {
			false
		}
	}

	override fun toString(): String {
		return "$packageName: $versionName"
	}

	override fun getVersion(): Int {
		return 0
	}

	override fun readObject(i: Int, dataInput: ObjectReader) {
		packageName = dataInput.readString()
		versionName = dataInput.readString()
		versionCode = dataInput.readInt()
	}

	override fun writeObject(dataOutput: ObjectWriter) {
		dataOutput.writeString(packageName)
		dataOutput.writeString(versionName)
		dataOutput.writeInt(versionCode)
	}
}
