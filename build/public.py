"""Writes src/main/res/values/public.xml: the id that the committed cn/lanbedor/ih/R.java gives each of its
resources that exists in src/main/res, so that aapt keeps those ids."""
import glob, os, re

RES = 'src/main/res'
FILE_TYPES = {'anim', 'drawable', 'layout', 'menu', 'raw', 'xml', 'mipmap'}
r_java = open('src/main/java/cn/lanbedor/ih/R.java', encoding='utf-8').read()
values = ''.join(open(f, encoding='utf-8').read() for f in glob.glob(RES + '/values*/*.xml')
                 if not f.endswith('/public.xml'))
layouts = ''.join(open(f, encoding='utf-8').read() for f in glob.glob(RES + '/*/*.xml'))


def exists(kind, name):
    if kind in FILE_TYPES:
        return any(os.path.splitext(os.path.basename(f))[0].split('.')[0] == name
                   for f in glob.glob('%s/%s*/%s.*' % (RES, kind, name)))
    if kind == 'id':
        return '@+id/%s"' % name in layouts or re.search(r'<item[^>]*type="id"[^>]*name="%s"' % name, values)
    return re.search(r'<%s\b[^>]*name="%s"' % (kind, name), values) is not None


lines = []
for kind, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', r_java, re.S):
    for name, value in re.findall(r'public static final int (\w+)=(0x[0-9a-f]+);', body):
        if exists(kind, name):
            lines.append('    <public type="%s" name="%s" id="%s" />' % (kind, name, value))
out = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(lines)
path = RES + '/values/public.xml'
if not os.path.exists(path) or open(path, encoding='utf-8').read() != out:
    open(path, 'w', encoding='utf-8').write(out)
