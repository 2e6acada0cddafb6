/*
 * Picks one of three ABI names (armeabi-v7a, arm64-v8a, x86) for the running device, or null. On
 * API 21 and later it first maps the first entry of Build.SUPPORTED_ABIS. Only if that gives null
 * does it try Build.CPU_ABI and then the output of the getprop command. Each source goes through
 * the same name mapping, and the first successful mapping wins.
 */
package com.veltatra.client.ads.internals.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 获取当前app正在运行的ABI
 */
public class CpuAbiUtils {

    public static String getCpuAbi() {
        Logger.debug(" Build.CPU_ABI  :" + Build.CPU_ABI);
        String cpuAbi = null;

        // 21及以上的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] supportedABIs = Build.SUPPORTED_ABIS;
            if (supportedABIs.length > 0) {
                // Only the first supported ABI is considered; if it is not one of the mapped
                // names, the fallbacks run even when a later entry would have matched.
                cpuAbi = matchAbi(supportedABIs[0]);
            }
        }

        if (cpuAbi == null) {
            // 回退使用 Build.CPU_ABI
            try {
                if (!TextUtils.isEmpty(Build.CPU_ABI)) {
                    cpuAbi = matchAbi(Build.CPU_ABI);
                    if (cpuAbi != null) {
                        return cpuAbi;
                    }
                }
            } catch (Throwable e) {
                Logger.error("use build.cpu_api failed", e);
            }

            //尝试用命令getprop ro.product.cpu.abi
            String backupAbi = readCpuAbiProp();
            // readLine returns null when the command prints nothing; the empty check covers both
            // null and the empty string.
            if (!TextUtils.isEmpty(backupAbi)) {
                cpuAbi = matchAbi(backupAbi);
                if (cpuAbi != null) {
                    return cpuAbi;
                }
            }
        }

        // Null here means no source produced a recognized ABI.
        return cpuAbi;
    }

    private static String matchAbi(String abi) {
        String cpuAbi = null;
        // Matching ignores case; x86 and x86_64 both map to "x86", and any other name such as
        // armeabi yields null.
        if ("armeabi-v7a".equalsIgnoreCase(abi)) {
            cpuAbi = "armeabi-v7a";
        } else if ("arm64-v8a".equalsIgnoreCase(abi)) {
            cpuAbi = "arm64-v8a";
        } else if ("x86".equalsIgnoreCase(abi) || "x86_64".equalsIgnoreCase(abi)) {
            cpuAbi = "x86";
        }
        return cpuAbi;
    }

    private static String readCpuAbiProp() {
        BufferedReader bufferedReader = null;
        Process process = null;
        String cpuAbiProp = "";
        try {
            String props = "getprop ro.product.cpu.abi";
            // Runs the getprop shell command and reads only the first line of its output; on
            // IOException the result stays the empty string.
            process = Runtime.getRuntime().exec(props);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            cpuAbiProp = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(bufferedReader);
            // The child process is destroyed once its output has been read, whether or not reading
            // succeeded.
            if (process != null){
                process.destroy();
            }
        }
        return cpuAbiProp;
    }

}
