/*
 * Stand-in for the phone's own framework additions, which no served Android holds. It writes a
 * copy of Robolectric's android-all jar, under the same file name, with the members this app calls
 * added; javac compiles against the copy and Robolectric runs on it. The members are written below
 * as plain Java in the *Additions classes and copied into the framework classes with ASM.
 *
 * Usage: java -cp asm.jar:asm-tree.jar:asm-commons.jar:android-all.jar AddPhoneFrameworkMembers.java
 *        ANDROID_ALL_JAR OUTPUT_DIR
 */

import android.app.ActivityThread;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AddPhoneFrameworkMembers {

	/** Fields added to android.content.pm.UserInfo. A new user has no lock code set (-1). */
	static class UserInfoAdditions {
		public int Kid_Application_lock_code = -1;
		public long Kid_ProfileTimeout;
		public String Kid_Gurdian_Email_Id;
	}

	/** Methods added to android.os.UserManager; each setter stores into that user's UserInfo. */
	abstract static class UserManagerAdditions {
		abstract UserInfoAdditions getUserInfo(int userId);

		abstract List<UserInfoAdditions> getUsers();

		public void setKidProfileAppLockCode(int userId, int code) {
			getUserInfo(userId).Kid_Application_lock_code = code;
		}

		public void setKidProfileTimeout(int userId, long minutes) {
			getUserInfo(userId).Kid_ProfileTimeout = minutes;
		}

		public void setKidProfileGurdianEmail(int userId, String email) {
			getUserInfo(userId).Kid_Gurdian_Email_Id = email;
		}

		/** Replaces the framework's version, which Robolectric answers with null. */
		public List<UserInfoAdditions> getUsers(boolean excludeDying) {
			// excludeDying is ignored here: every user that getUsers() gives is returned, whereas
			// Android's UserManager leaves out users that are being removed when excludeDying is
			// true.
			return getUsers();
		}
	}

	/**
	 * Methods added to android.content.pm.PackageManager: an app's enabled state for each user,
	 * kept as long as the running system (its Application) lives.
	 */
	abstract static class PackageManagerAdditions {
		private static Map<Object, Map<String, Integer>> enabledSettingsBySystem;

		public int getApplicationEnabledSetting(String packageName, int userId) {
			Integer state = enabledSettings().get(userId + "/" + packageName);
			// A package with no stored state gives the default here, whereas Android's
			// PackageManager throws IllegalArgumentException for a package that is not installed.
			return state != null ? state : 0 /* COMPONENT_ENABLED_STATE_DEFAULT */;
		}

		/**
		 * flags is ignored here, whereas Android uses it for options such as DONT_KILL_APP.
		 * newState and the package are stored without checks, whereas Android throws
		 * IllegalArgumentException for an unknown state or package.
		 */
		public void setApplicationEnabledSetting(String packageName, int newState, int flags, int userId) {
			enabledSettings().put(userId + "/" + packageName, newState);
		}

		private static synchronized Map<String, Integer> enabledSettings() {
			if (enabledSettingsBySystem == null) {
				enabledSettingsBySystem = new WeakHashMap<>();
			}
			Object system = ActivityThread.currentApplication();
			Map<String, Integer> settings = enabledSettingsBySystem.get(system);
			if (settings == null) {
				settings = Collections.synchronizedMap(new HashMap<>());
				enabledSettingsBySystem.put(system, settings);
			}
			return settings;
		}
	}

	private static final Map<String, String> TARGETS = new HashMap<>();

	static {
		TARGETS.put(internalName(UserInfoAdditions.class), "android/content/pm/UserInfo");
		TARGETS.put(internalName(UserManagerAdditions.class), "android/os/UserManager");
		TARGETS.put(internalName(PackageManagerAdditions.class), "android/content/pm/PackageManager");
	}

	public static void main(String[] args) throws Exception {
		Path source = Paths.get(args[0]);
		Path output = Paths.get(args[1]).resolve(source.getFileName());
		Files.createDirectories(output.getParent());
		Files.copy(source, output, StandardCopyOption.REPLACE_EXISTING);
		try (FileSystem jar = FileSystems.newFileSystem(URI.create("jar:" + output.toUri()), new HashMap<String, Object>())) {
			for (Map.Entry<String, String> target : TARGETS.entrySet()) {
				Path entry = jar.getPath(target.getValue() + ".class");
				ClassNode framework = read(Files.readAllBytes(entry));
				addMembers(framework, additions(target.getKey()));
				ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
				framework.accept(writer);
				Files.write(entry, writer.toByteArray());
			}
		}
		System.out.println("Wrote " + output);
	}

	/** The additions class, with every *Additions name turned into its framework class. */
	private static ClassNode additions(String name) throws Exception {
		try (InputStream in = AddPhoneFrameworkMembers.class.getClassLoader().getResourceAsStream(name + ".class")) {
			ClassNode node = new ClassNode();
			new ClassReader(in.readAllBytes()).accept(new ClassRemapper(node, new SimpleRemapper(TARGETS)), 0);
			return node;
		}
	}

	private static void addMembers(ClassNode framework, ClassNode additions) {
		for (FieldNode field : additions.fields) {
			framework.fields.add(field);
		}
		for (MethodNode method : additions.methods) {
			if (method.name.equals("<init>")) {
				addFieldInitializers(framework, method);
			} else if ((method.access & Opcodes.ACC_ABSTRACT) == 0) {
				framework.methods.removeIf(m -> m.name.equals(method.name) && m.desc.equals(method.desc));
				framework.methods.add(method);
			}
		}
	}

	/** Runs the additions' field initializers (what follows super() in their constructor) at the end of every framework constructor. */
	private static void addFieldInitializers(ClassNode framework, MethodNode constructor) {
		InsnList initializers = new InsnList();
		boolean afterSuper = false;
		for (AbstractInsnNode insn : constructor.instructions) {
			if (afterSuper && insn.getOpcode() != Opcodes.RETURN && insn.getOpcode() >= 0) {
				initializers.add(insn.clone(null));
			}
			afterSuper |= insn.getOpcode() == Opcodes.INVOKESPECIAL;
		}
		for (MethodNode method : framework.methods) {
			if (method.name.equals("<init>")) {
				for (AbstractInsnNode insn : method.instructions.toArray()) {
					if (insn.getOpcode() == Opcodes.RETURN) {
						InsnList copy = new InsnList();
						for (AbstractInsnNode init : initializers) {
							copy.add(init.clone(null));
						}
						method.instructions.insertBefore(insn, copy);
					}
				}
			}
		}
	}

	private static ClassNode read(byte[] bytes) {
		ClassNode node = new ClassNode();
		new ClassReader(bytes).accept(node, 0);
		return node;
	}

	private static String internalName(Class<?> type) {
		return type.getName().replace('.', '/');
	}
}
