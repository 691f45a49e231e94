// Android resources for the Maven build: unpacks the AARs into the build directory and puts each classes.jar on the
// class paths, patches library resources that Debian's aapt v1 rejects, runs aapt (R.java + resources.ap_) when the
// app's resources changed, and writes Robolectric's test_config.properties (binary resource mode).
import groovy.io.FileType
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir, out = new File(project.build.directory), libRes = []
def handler = new DefaultArtifactHandler('aar'); handler.addedToClasspath = true; handler.language = 'java'
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(out, "aar/${a.groupId}.${a.artifactId}")
    if (!dir.exists()) {
        def tmp = new File(dir.path + '.tmp'); tmp.deleteDir()
        def zip = new ZipFile(a.file)
        zip.entries().findAll { !it.directory }.each { e ->
            def f = new File(tmp, e.name); f.parentFile.mkdirs()
            zip.getInputStream(e).withStream { f.bytes = it.bytes }
            def m = e.name =~ /^res\/(values|layout)[^\/]*\/.*\.xml$/
            if (m) {
                def t = f.getText('UTF-8')
                def n = t.replaceAll(/<id name="([^"]*)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replaceAll(/<attr [^>]*name="android:[^>]*>/) { it.replaceAll(/\s+format="[^"]*"/, '') }
                if (m[0][1] == 'layout') n = n.replace('"@id/', '"@+id/')
                if (n != t) f.setText(n, 'UTF-8')
            }
        }
        zip.close(); tmp.renameTo(dir)
    }
    a.file = new File(dir, 'classes.jar'); a.artifactHandler = handler
    if (new File(dir, 'res').list()) libRes << new File(dir, 'res')
}

def manifest = new File(base, 'src/main/AndroidManifest.xml'), res = new File(base, 'src/main/res')
def assets = new File(base, 'src/main/assets'), apk = new File(out, 'resources.ap_'), rDir = new File(out, 'generated-sources/r')
long newest = [manifest, res, assets].findAll { it.exists() }.collect { f ->
    long t = f.lastModified(); if (f.directory) f.eachFileRecurse { t = Math.max(t, it.lastModified()) }; t }.max()
def packages = 'androidx.appcompat androidx.appcompat.resources androidx.cardview androidx.constraintlayout.widget ' +
        'androidx.coordinatorlayout androidx.core androidx.fragment androidx.lifecycle.runtime androidx.lifecycle.viewmodel ' +
        'androidx.recyclerview androidx.savedstate androidx.swiperefreshlayout androidx.transition androidx.viewpager2 ' +
        'com.blankj.utilcode com.bumptech.glide com.chad.library com.google.android.material com.qmuiteam.qmui'
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '-M', manifest.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', res.path] +
        libRes.collectMany { ['-S', it.path] } + (assets.directory ? ['-A', assets.path] : []) +
        ['--custom-package', 'com.zalvora.fighter', '--extra-packages', packages.replace(' ', ':'),
         '-J', rDir.path, '-F', apk.path]
def stamp = new File(out, 'aapt.cmd')
if (!apk.exists() || apk.lastModified() < newest || !stamp.exists() || stamp.text != cmd.join(' ')) {
    rDir.deleteDir(); rDir.mkdirs()
    def p = cmd.execute(), err = new StringBuilder()
    p.waitForProcessOutput(err, err)
    if (p.exitValue() != 0) { apk.delete(); throw new RuntimeException("aapt failed:\n$err") }
    rDir.eachFileRecurse(FileType.FILES) { it.setText(it.getText('UTF-8').replaceAll(/(?s)\/\*\*.*?\*\/\s*/, ''), 'UTF-8') }
    stamp.text = cmd.join(' ')
}
project.addCompileSourceRoot(rDir.path)
def stubs = new File(base, 'stubs'); if (stubs.directory) project.addCompileSourceRoot(stubs.path)

def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=$manifest
android_merged_resources=$res
android_merged_assets=$assets
android_resource_apk=$apk
android_custom_package=com.zalvora.fighter
"""
