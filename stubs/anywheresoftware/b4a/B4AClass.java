// Stand-in for the B4A runtime's class base: a class instance with its own BA.
package anywheresoftware.b4a;

public interface B4AClass {
	boolean IsInitialized();

	BA getBA();

	abstract class ImplB4AClass implements B4AClass {
		protected BA ba;

		public boolean IsInitialized() {
			return ba != null;
		}

		public BA getBA() {
			return ba;
		}

		public BA getActivityBA() {
			return ba;
		}
	}
}
